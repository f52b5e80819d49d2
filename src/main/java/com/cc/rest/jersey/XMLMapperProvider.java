package com.cc.rest.jersey;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.util.TimeZone;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

/*
 * Supplies the shared XmlMapper, the XML twin of JSONMapperProvider: java.util.Date properties are
 * written and read as ISO-8601 strings in GMT.
 */
@Provider
@Produces({MediaType.APPLICATION_XML, MediaType.TEXT_XML})
public class XMLMapperProvider implements ContextResolver<XmlMapper>
{
  /**
   * One mapper is shared by every provider instance and by static callers. It is created only
   * once, by init.
   */
  private static XmlMapper xmlMapper;

  public XMLMapperProvider()
  {
    init();
  }

  public static void init()
  {
    if (xmlMapper == null)
    {
      xmlMapper = new XmlMapper();
      xmlMapper.configure(SerializationFeature.INDENT_OUTPUT, true).configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false).setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
      xmlMapper.configure(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS, true).configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);

      ObjectMapperProvider.DATE_FORMAT_ISO8601.setTimeZone(TimeZone.getTimeZone("GMT"));
      // A set date format also turns off dates written as timestamps; it is used for reading too.
      xmlMapper.setDateFormat(ObjectMapperProvider.DATE_FORMAT_ISO8601);
    }
  }

  @Override
  public XmlMapper getContext(Class<?> type)
  {
    return xmlMapper;
  }

  public static XmlMapper getObjectMapper()
  {
    return xmlMapper;
  }
}
