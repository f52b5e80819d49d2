/*
 * Models the error body that the REST server sends, which the JSON and XML mappers read and write
 * as a plain bean through its no-argument constructor and its accessors. CCRestException wraps one
 * of these and takes its message and throwable as the exception's own message and cause.
 */
package com.cc.rest.error;

import com.cc.rest.http.HttpStatus;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * The error body of the REST server, read and written by the JSON and XML mappers.
 */
public class RestError
{
  /**
   * Stays null when a body without a status is read; HttpStatus holds only the statuses listed
   * there.
   */
  private HttpStatus status;
  /**
   * A short machine-readable key, such as "notFound" from ItemServer or "noListAllowed", which the
   * tests match on.
   */
  private String code;
  private String message;
  private String developerMessage;
  private String moreInfoUrl;
  private Throwable throwable;

  /**
   * Needed by the mappers, which create the object first and then fill it through the setters.
   */
  public RestError()
  {
  }

  public RestError(HttpStatus status, String code, String message, String developerMessage, String moreInfoUrl, Throwable throwable)
  {
    this.status = status;
    this.code = code;
    this.message = message;
    this.developerMessage = developerMessage;
    this.moreInfoUrl = moreInfoUrl;
    // Set only here, as there is no setter; a RestError read from a body therefore has a null
    // throwable.
    this.throwable = throwable;
  }

  public HttpStatus getStatus()
  {
    return status;
  }

  public void setStatus(HttpStatus status)
  {
    this.status = status;
  }

  public String getCode()
  {
    return code;
  }

  public void setCode(String code)
  {
    this.code = code;
  }

  public String getMessage()
  {
    return message;
  }

  public void setMessage(String message)
  {
    this.message = message;
  }

  public String getDeveloperMessage()
  {
    return developerMessage;
  }

  public void setDeveloperMessage(String developerMessage)
  {
    this.developerMessage = developerMessage;
  }

  public String getMoreInfoUrl()
  {
    return moreInfoUrl;
  }

  public void setMoreInfoUrl(String moreInfoUrl)
  {
    this.moreInfoUrl = moreInfoUrl;
  }

  /**
   * The local cause, if any; it is not sent over the wire.
   */
  @JsonIgnore
  public Throwable getThrowable()
  {
    return throwable;
  }
}
