/*
 * Checks the restore utilities on real files in a JUnit temporary folder: both creation paths, the
 * escaped replace-address line appended to cassandra-env.sh, and the initial_token rewrite of
 * cassandra.yaml.
 */
package com.netflix.priam.utils;

import static org.junit.Assert.*;

import com.google.inject.Guice;
import com.netflix.priam.IConfiguration;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CassandraRestoreUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * An empty anonymous configuration is enough for both creation paths.
     */
    private final IConfiguration config = new IConfiguration() {};

    @Test
    public void initializeAndInjectorCreateTheUtilities() throws Exception {
        assertNotNull(CassandraRestoreUtils.initialize(config));
        assertNotNull(Guice.createInjector(b -> b.bind(IConfiguration.class).toInstance(config))
                .getInstance(CassandraRestoreUtils.class));
    }

    @Test
    public void replaceDeadNodeAppendsEscapedOption() throws Exception {
        String conf = tmp.getRoot().getPath();
        Path env = tmp.newFile("cassandra-env.sh").toPath();
        Files.writeString(env, "JVM_OPTS=\"$JVM_OPTS -Xmx1G\"\n");
        // Each shell-special character here, quote, backslash, dollar and backtick, is expected
        // back prefixed by a backslash.
        CassandraRestoreUtils.replaceDeadNode(conf, "a\"b\\c$d`e");
        // A null address is written as the literal text null, appended after the first call's
        // line.
        CassandraRestoreUtils.replaceDeadNode(conf, null);
        assertEquals("JVM_OPTS=\"$JVM_OPTS -Xmx1G\"\n"
                + "JVM_OPTS=\"$JVM_OPTS -Dcassandra.replace_address=a\\\"b\\\\c\\$d\\`e\"\n"
                + "JVM_OPTS=\"$JVM_OPTS -Dcassandra.replace_address=null\"\n", Files.readString(env));
    }

    @Test
    public void replaceDeadNodeNeedsAnExistingEnvFile() throws Exception {
        File empty = tmp.newFolder();
        // The env file is never created here, so the call throws and must leave the folder empty.
        assertThrows(NoSuchFileException.class, () -> CassandraRestoreUtils.replaceDeadNode(empty.getPath(), "n"));
        assertEquals(0, empty.list().length);
    }

    @Test
    public void replaceTokensReplacesInitialTokenInBlockStyle() throws Exception {
        Path yaml = tmp.newFile("cassandra.yaml").toPath();
        Files.writeString(yaml, "cluster_name: c\ninitial_token: old\nseed_provider: {seeds: [a, b]}\n");
        // The expected text shows the flow-style seed_provider mapping re-emitted in block style.
        CassandraRestoreUtils.replaceTokens(tmp.getRoot().getPath(), "1,2");
        assertEquals("cluster_name: c\ninitial_token: 1,2\nseed_provider:\n  seeds:\n  - a\n  - b\n",
                Files.readString(yaml));
    }
}
