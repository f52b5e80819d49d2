/*
 * Chooses the shared Jackson mapper for a Requester media type and holds the one date format that
 * both mappers use.
 */
package com.cc.rest.jersey;

import com.cc.rest.client.Requester;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;

/*
 * Picks the shared mapper, JSON or XML, for a media type.
 */
public class ObjectMapperProvider
{
  /**
   * A single instance shared by both mappers; XMLMapperProvider.init sets it to GMT, and DateUtil
   * parses with a clone of it.
   */
  public static final SimpleDateFormat DATE_FORMAT_ISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

  public static ObjectMapper getObjectMapper(Requester.MEDIA_TYPE mediaType)
  {
    // Only the two XML types pick the XML mapper; JSON, any other type and null fall through to
    // JSON.
    if (mediaType == Requester.MEDIA_TYPE.XML || mediaType == Requester.MEDIA_TYPE.TEXT_XML)
    {
      return XMLMapperProvider.getObjectMapper();
    }
    return JSONMapperProvider.getObjectMapper();
  }
}
