/*
 * Edits a Cassandra node's config files for a restore: one static method appends a replace_address
 * JVM option to cassandra-env.sh, and another rewrites initial_token in cassandra.yaml. The
 * factory chain initialize, connect, createConnection builds a new instance on each call, and
 * initialize keeps the latest one in a shared volatile field. Neither file-editing method needs an
 * instance.
 */
package com.netflix.priam.utils;

import com.google.inject.Inject;
import com.netflix.priam.IConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Map;

import org.codehaus.jettison.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class CassandraRestoreUtils {
    private static final Logger logger = LoggerFactory.getLogger(cassandraDriverMeta.class);
    /**
     * Holds the instance from the latest initialize call; volatile, so other threads see the new
     * reference.
     */
    private volatile static CassandraRestoreUtils tool = null;

    @Inject
    public CassandraRestoreUtils(IConfiguration config) throws IOException, InterruptedException {
    }

    public static CassandraRestoreUtils initialize(IConfiguration config) throws IOException, InterruptedException {
        tool = CassandraRestoreUtils.connect(config);
        return tool;
    }

    public synchronized static CassandraRestoreUtils connect(IConfiguration config) throws IOException, InterruptedException {
        return createConnection(config);
    }

    private static CassandraRestoreUtils createConnection(IConfiguration config) throws IOException, InterruptedException {
        return new CassandraRestoreUtils(config);
    }

    public static int replaceDeadNode(String cassandraConfPath, String replaceNode) throws JSONException, IOException{
        // Escape characters that are special inside a double-quoted shell string
        String node = replaceNode == null ? null : replaceNode.replaceAll("[\"\\\\$`]", "\\\\$0");
        // Appending means a second call adds another replace_address option instead of replacing
        // the first. A null node is written as the literal text null. The method always returns 1.
        Files.write(Paths.get(cassandraConfPath,"cassandra-env.sh"),("JVM_OPTS=\"$JVM_OPTS -Dcassandra.replace_address=" + node + "\"\n").getBytes(), StandardOpenOption.APPEND);
        return 1;
    }

    public static int replaceTokens(String cassandraConfPath, String tokens) throws JSONException, IOException{
        cassandraConfPath = Paths.get(cassandraConfPath, "cassandra.yaml").toString();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Yaml yaml = new Yaml(options);
        File yamlFile = new File(cassandraConfPath);
        Map map;
        try (FileInputStream in = new FileInputStream(yamlFile)) {
            // Parses the whole file into a map; an empty file yields null from load, so the put
            // below would throw.
            map = yaml.load(in);
        }
        map.put("initial_token", tokens);
        logger.info(yaml.dump(map));
        // The whole file is rewritten from the map in block style, so comments from the original
        // YAML are lost.
        try (FileWriter writer = new FileWriter(cassandraConfPath)) {
            yaml.dump(map, writer);
        }
        return 1 ;
    }

}
