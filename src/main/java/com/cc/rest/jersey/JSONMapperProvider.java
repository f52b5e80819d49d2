/*
 * Builds one static Jackson ObjectMapper, created lazily, that Jersey obtains through getContext
 * and other code through getObjectMapper. init sets indented output, allows empty beans, writes
 * dates as text, leaves out null and empty values, reads floats as BigDecimal and empty strings as
 * null objects, and parses dates through DateUtil. Both the constructor and direct callers run
 * init, and its null check makes every later call do nothing.
 */
package com.cc.rest.jersey;

import com.cc.rest.util.DateUtil;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

/*
 * Supplies the shared JSON ObjectMapper, which writes java.util.Date
 * properties as ISO-8601 strings in GMT.
 */
@Provider
@Produces(MediaType.APPLICATION_JSON)
public class JSONMapperProvider implements ContextResolver<ObjectMapper>
{
  private static ObjectMapper objectMapper;

  private static class CustomJsonDateDeserializer extends JsonDeserializer<Date>
  {
    @Override
    public Date deserialize(JsonParser jsonparser, DeserializationContext deserializationcontext) throws IOException, JsonProcessingException
    {
      String date = jsonparser.getText();

      try
      {
        return DateUtil.parseDate(date);
      }
      catch (ParseException e)
      {
        // A date text DateUtil cannot parse escapes as an unchecked exception wrapping the
        // ParseException, not as a Jackson mapping error.
        throw new RuntimeException(e);
      }
    }
  }

  public JSONMapperProvider()
  {
    // Jersey creating this provider also builds the mapper, so the mapper exists even if init was
    // not called first.
    init();
  }

  public static void init()
  {
    if (objectMapper == null)
    {
      objectMapper = new ObjectMapper();
      // The second setSerializationInclusion replaces the first; NON_EMPTY also drops nulls, so
      // both null and empty values are left out.
      objectMapper.configure(SerializationFeature.INDENT_OUTPUT, true).configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false).configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false).configure(SerializationFeature.WRITE_DATE_KEYS_AS_TIMESTAMPS, false).setSerializationInclusion(JsonInclude.Include.NON_NULL).setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
      objectMapper.configure(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS, true).configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);

      // This changes the time zone on the shared format object held by ObjectMapperProvider, so
      // other users of that constant also format in GMT.
      ObjectMapperProvider.DATE_FORMAT_ISO8601.setTimeZone(TimeZone.getTimeZone("GMT"));
      objectMapper.setDateFormat(ObjectMapperProvider.DATE_FORMAT_ISO8601); // used for serialization

      // Dates are read back through DateUtil.
      SimpleModule dateDeserializerModule = new SimpleModule("DateDeserializerModule", Version.unknownVersion());
      dateDeserializerModule.addDeserializer(Date.class, new CustomJsonDateDeserializer());
      objectMapper.registerModule(dateDeserializerModule);
    }
  }

  @Override
  public ObjectMapper getContext(Class<?> type)
  {
    System.out.println("JSONMapperProvider.getContext() called with type: " + type);
    // Returns the same mapper whatever type is asked for.
    return objectMapper;
  }

  public static ObjectMapper getObjectMapper()
  {
    return objectMapper;
  }
}
