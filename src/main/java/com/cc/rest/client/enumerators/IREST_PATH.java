package com.cc.rest.client.enumerators;

/**
 * A path segment of the REST server; callers implement it with their own enums.
 */
public interface IREST_PATH
{
  String getPath();
}
