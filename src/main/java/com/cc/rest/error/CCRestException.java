package com.cc.rest.error;

/**
 * Thrown for an error answer of the server, or a misuse of Requester; carries the RestError.
 */
public class CCRestException extends Exception
{
  private final RestError restError;

  public CCRestException(RestError restError)
  {
    super(restError.getMessage(), restError.getThrowable());
    this.restError = restError;
  }

  public RestError getRestError()
  {
    return restError;
  }
}
