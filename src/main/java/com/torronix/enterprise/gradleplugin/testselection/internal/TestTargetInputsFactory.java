package com.torronix.enterprise.gradleplugin.testselection.internal;

import com.torronix.enterprise.build.model.Fingerprint;
import com.torronix.enterprise.build.model.PathHash;
import com.torronix.enterprise.testacceleration.client.selection.TestTargetInputs;
import com.torronix.enterprise.testselection.FileInput;
import com.torronix.enterprise.testselection.ImmutableTestTargetInputs;
import com.torronix.enterprise.testselection.InputLocation;
import com.torronix.enterprise.testselection.InputType;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.gradle.api.Project;
import org.gradle.api.tasks.SourceSet;
import org.gradle.api.tasks.SourceSetContainer;
import org.gradle.api.tasks.testing.Test;

/**
 * The inputs of a Test task as a selection request carries them: each file of its class path
 * (the files of class path directories one by one, jars whole) and of its project's source sets,
 * by the hash of its path, with the hash of its content, what it is to the tests and where it
 * lives. The paths stay on the client to name the changes the server reports.
 */
public final class TestTargetInputsFactory {

    /**
     * Both absolute and normalized, so the startsWith checks compare like with like against the
     * files added.
     */
    private final Path rootDir;
    private final Path buildDir;
    private final ImmutableTestTargetInputs.Builder inputs = ImmutableTestTargetInputs.builder();
    /**
     * Kept out of the request: maps each path hash back to the path it was made from.
     */
    private final Map<PathHash, String> filePathsByHash = new HashMap<>();

    private TestTargetInputsFactory(Project project) {
        this.rootDir = project.getRootDir().toPath().toAbsolutePath().normalize();
        this.buildDir = project.getLayout().getBuildDirectory().get().getAsFile().toPath().toAbsolutePath().normalize();
    }

    /**
     * The inputs of the task, keyed by the fingerprint that also keys its discovery results.
     */
    public static TestTargetInputs create(Test task, Iterable<? extends File> classpath, Fingerprint inputFingerprint) {
        TestTargetInputsFactory factory = new TestTargetInputsFactory(task.getProject());
        factory.inputs.inputFingerprint(inputFingerprint);
        for (File entry : classpath) {
            // Directories are walked file by file, regular files go in whole, and an entry that is
            // neither, such as a missing one, is skipped.
            if (entry.isDirectory()) {
                // In an output directory compiled classes count as source and every other file as
                // a resource.
                factory.addTree(entry.toPath(), file -> file.toString().endsWith(".class") ? InputType.SOURCE : InputType.RESOURCE);
            } else if (entry.isFile()) {
                factory.add(entry.toPath(), InputType.DEPENDENCY);
            }
        }
        // Projects without a source set container add only their class path.
        SourceSetContainer sourceSets = task.getProject().getExtensions().findByType(SourceSetContainer.class);
        if (sourceSets != null) {
            for (SourceSet sourceSet : sourceSets) {
                sourceSet.getAllJava().getSrcDirs().forEach(dir -> factory.addTree(dir.toPath(), file -> InputType.SOURCE));
                sourceSet.getResources().getSrcDirs().forEach(dir -> factory.addTree(dir.toPath(), file -> InputType.RESOURCE));
            }
        }
        return TestTargetInputs.of(factory.inputs.build(), factory.filePathsByHash);
    }

    private void addTree(Path dir, java.util.function.Function<Path, InputType> type) {
        // Source directories that are declared but do not exist are skipped rather than failing
        // the walk.
        if (!Files.isDirectory(dir)) {
            return;
        }
        // Closing the stream releases the directory handles that Files.walk keeps open.
        try (Stream<Path> files = Files.walk(dir)) {
            // add throws unchecked because it runs inside this lambda, which cannot throw
            // IOException.
            files.filter(Files::isRegularFile).forEach(file -> add(file, type.apply(file)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void add(Path file, InputType type) {
        Path absolute = file.toAbsolutePath().normalize();
        // Files under the root get a root-relative path with forward slashes, so the hash does not
        // depend on the checkout location or the OS; e.g. /ws/app/src/A.java under /ws gives
        // app/src/A.java. Others keep their absolute path.
        String path = absolute.startsWith(rootDir) ? rootDir.relativize(absolute).toString().replace(File.separatorChar, '/') : absolute.toString();
        PathHash hash = PathHash.hashOf(path);
        try {
            // Reads the whole file into memory to hash its content.
            inputs.putFileInputs(hash, FileInput.of(type, location(absolute), Files.readAllBytes(absolute)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        filePathsByHash.put(hash, path);
    }

    private InputLocation location(Path file) {
        // Checked before the root, since the build directory can lie under it; otherwise build
        // outputs would count as workspace files.
        if (file.startsWith(buildDir)) {
            return InputLocation.BUILD;
        }
        return file.startsWith(rootDir) ? InputLocation.WORKSPACE : InputLocation.EXTERNAL;
    }
}
