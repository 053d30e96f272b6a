package com.torronix.scan.plugin.internal.capture.file;

import com.torronix.scan.eventmodel.gradle.fileref.FileRef_1_0;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes file references relative to the roots of the build, so that the build scan does not hold
 * the machine's absolute paths for files of the build: the first root a file lies under names it.
 */
public final class FileRefFactory {

    /**
     * Insertion order decides which root is tried first, so a file under both roots, such as a
     * user home inside the workspace, is named relative to WORKSPACE.
     */
    private final Map<String, File> roots = new LinkedHashMap<>();

    /**
     * @param rootDir the root project's directory, root {@code WORKSPACE}
     * @param gradleUserHome root {@code GRADLE_USER_HOME}
     */
    public FileRefFactory(File rootDir, File gradleUserHome) {
        roots.put("WORKSPACE", rootDir.getAbsoluteFile());
        roots.put("GRADLE_USER_HOME", gradleUserHome.getAbsoluteFile());
    }

    public Located create(File file) {
        String path = file.getAbsolutePath();
        for (Map.Entry<String, File> root : roots.entrySet()) {
            // Adding the separator stops root /a/b from matching /a/bc/x. It also means the root
            // directory itself matches no root.
            String rootPath = root.getValue().getPath() + File.separator;
            if (path.startsWith(rootPath)) {
                // For example, root /ws and file /ws/src/A.java give WORKSPACE and "src/A.java";
                // Windows backslashes become '/'.
                return new Located(root.getKey(), path.substring(rootPath.length()).replace(File.separatorChar, '/'));
            }
        }
        // A file outside every root keeps its absolute platform path and has a null root.
        return new Located(null, path);
    }

    /**
     * A file placed under its root.
     */
    public static final class Located {

        private final String root;
        private final String path;

        Located(String root, String path) {
            this.root = root;
            this.path = path;
        }

        public FileRef_1_0 toRef() {
            return new FileRef_1_0(root, path);
        }
    }
}
