/*
 * Command-line restore: initializes the utilities, then rewrites the config folder with a
 * replacement node address and tokens.
 */
package com.netflix.priam.example;

import com.netflix.priam.IConfiguration;
import com.netflix.priam.utils.CassandraRestoreUtils;

// Usage: RestoreExample CONF_FOLDER DEAD_NODE_ADDRESS TOKENS
public class RestoreExample {
    /**
     * Needs three arguments; fewer throw ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws Exception {
        CassandraRestoreUtils.initialize(new IConfiguration() {});
        CassandraRestoreUtils.replaceDeadNode(args[0], args[1]);
        CassandraRestoreUtils.replaceTokens(args[0], args[2]);
    }
}
