package com.netflix.priam;

// The caller's configuration; the caller supplies it.
public interface IConfiguration {
}
