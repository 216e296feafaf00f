/*
 * Declares an empty public class with no members or behavior.
 */
package com.netflix.priam.utils;

public class cassandraDriverMeta {
}
