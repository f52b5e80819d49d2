package com.cc.rest.client.enumerators;

/**
 * The name of a query parameter; callers implement it with their own enums.
 */
public interface IPARAM
{
  String getStringValue();
}
