package com.cc.rest.util;

import com.cc.rest.jersey.ObjectMapperProvider;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class DateUtil
{
  /**
   * Parses the ISO-8601 text written by ObjectMapperProvider.DATE_FORMAT_ISO8601, through a copy
   * of it, as SimpleDateFormat is not thread-safe.
   */
  public static Date parseDate(String date) throws ParseException
  {
    return ((DateFormat) ObjectMapperProvider.DATE_FORMAT_ISO8601.clone()).parse(date);
  }
}
