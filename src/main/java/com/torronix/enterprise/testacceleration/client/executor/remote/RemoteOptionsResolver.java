package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.testacceleration.client.executor.ExecutorsRequest;
import com.torronix.enterprise.testdistribution.jvmargs.RemoteJvmArgs;
import com.torronix.enterprise.testdistribution.launcher.api.jvmargs.RequiredFile;
import com.torronix.enterprise.testdistribution.launcher.javaexec.ForkOptions;
import com.torronix.enterprise.testdistribution.shared.execution.options.RemoteOptions;

import java.nio.file.Files;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The options of a request's remote sessions: its JVM arguments, and its class path as files that
 * agents ask for by their hashes.
 */
final class RemoteOptionsResolver implements RemoteOptionsSource {

    private final ExecutorsRequest request;
    private final FileHasher fileHasher;

    RemoteOptionsResolver(ExecutorsRequest request, FileHasher fileHasher) {
        this.request = request;
        this.fileHasher = fileHasher;
    }

    @Override
    public Map<String, String> sessionEnvironment() {
        return request.getRequest().getForkOptions().getEnvironmentOverrides();
    }

    /**
     * Class path entries that do not exist, such as a resources directory of a project without
     * resources, are left out.
     */
    @Override
    public RemoteOptions remoteOptions() {
        ForkOptions forkOptions = request.getRequest().getForkOptions();
        // Each call hashes every existing entry, which is why CachingRemoteOptionsSource resolves
        // only once. An entry deleted after the exists check fails the hashing. Class path order
        // is kept.
        return RemoteOptions.create(
            RemoteJvmArgs.parse(forkOptions.getJvmArguments()),
            forkOptions.getClasspath().getEntries().stream()
                .filter(Files::exists)
                .map(entry -> RequiredFile.create(fileHasher.hash(entry), entry.toFile(), Files.isDirectory(entry)))
                .collect(Collectors.toList()),
            request.getRequest().getDiscoverTestsCommand(),
            forkOptions.getWorkingDirectory()
        );
    }
}
