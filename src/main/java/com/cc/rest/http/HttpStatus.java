/*
 * The HTTP statuses RestError carries, each with its numeric code.
 */
package com.cc.rest.http;

public enum HttpStatus
{
  BAD_REQUEST(400), NOT_FOUND(404);

  private final int value;

  HttpStatus(int value)
  {
    this.value = value;
  }

  public int value()
  {
    return value;
  }
}
