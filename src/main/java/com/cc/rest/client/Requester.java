/*
 * Builds and sends HTTP requests through a fluent chain: request() sets up the shared JAX-RS
 * client and mappers on first use, then returns a fresh RequesterSteps. That object walks path,
 * optional sub-path, path parameter and query parameters into its own WebTarget, sends one verb
 * and keeps the Response for reading. The step interfaces fix the call order: path first, sub-path
 * and path parameter at most once each and in that order, query parameters any number of times,
 * then the verb before any response read. Bodies are decoded by the ObjectMapper chosen for the
 * chain's response media type, and a non-2xx status becomes a CCRestException carrying the
 * server's RestError.
 */
package com.cc.rest.client;

import com.cc.rest.client.enumerators.IPARAM;
import com.cc.rest.client.enumerators.IREST_PATH;
import com.cc.rest.error.CCRestException;
import com.cc.rest.error.RestError;
import com.cc.rest.http.HttpStatus;
import com.cc.rest.jersey.JSONMapperProvider;
import com.cc.rest.jersey.ObjectMapperProvider;
import com.cc.rest.jersey.XMLMapperProvider;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class Requester
{
  /**
   * Both fields are static and shared by every chain; each RequesterSteps holds the URL that its own
   * chain built, and that is what it sends.
   */
  private static Client client;
  private static String targetEndpoint;

  /**
   * Each call gives a new chain object, so the target, response and media type of one chain are
   * not seen by another.
   */
  public static PathStep request()
  {
    initClientAndWebResource();
    return new RequesterSteps();
  }

  /**
   * Synchronized and guarded by the null check, so the client, endpoint and both mappers are set
   * up once, on the first request() call, even when several threads start chains together.
   */
  private static synchronized void initClientAndWebResource()
  {
    if (client == null)
    {
      client = ClientConfigurator.getConfiguredClient();
      targetEndpoint = ClientConfigurator.getTargetEndpoint();

      JSONMapperProvider.init();
      XMLMapperProvider.init();
    }
  }

  public static interface EndpointStep
  {
    PathStep endpoint(String endpoint);
  }

  public static interface PathStep
  {
    SubPathStep path(IREST_PATH path);
  }

  /**
   * Because subPath returns PahtParamStep, which has no subPath, at most one sub-path can follow
   * path.
   */
  public static interface SubPathStep extends PahtParamStep
  {
    PahtParamStep subPath(IREST_PATH subPath);
  }

  public static interface QueryParams extends RequestStep
  {
    QueryParams queryParam(IPARAM queryParam, Object value);
  }

  /**
   * pathParam returns QueryParams, which has no pathParam, so a chain takes one path parameter at
   * most, after any sub-path.
   */
  public static interface PahtParamStep extends QueryParams
  {
    QueryParams pathParam(Object pathParam);
  }

  public static interface ResponseStep
  {
    <T> T getResponseObject(Class<T> objectType) throws Exception;

    <T> List<T> getResponseList(Class<T> listType) throws Exception;

    void prettyPrint() throws Exception;

    void printEverything() throws Exception;
  }

  public static interface RequestStep
  {
    ResponseStep get(MEDIA_TYPE responseType);

    ResponseStep post(Object requestObject) throws Exception;

    ResponseStep post(Object requestObject, MEDIA_TYPE requestType, MEDIA_TYPE responseType) throws Exception;

    ResponseStep post() throws Exception;

    ResponseStep put(Object requestObject) throws Exception;

    ResponseStep delete() throws Exception;
  }

  /**
   * One object plays every step; each step method updates its fields and returns this, typed as
   * the next allowed step.
   */
  private static class RequesterSteps implements PathStep, SubPathStep, PahtParamStep, QueryParams, ResponseStep
  {
    private WebTarget webTarget;
    private Response serverResponse;
    /**
     * Picks both the Accept header and the ObjectMapper that decodes the body; starts as JSON.
     */
    private MEDIA_TYPE responseType;

    private RequesterSteps()
    {
      responseType = MEDIA_TYPE.JSON;
    }

    private <T> T readEntity(Class<T> entityType) throws Exception
    {
      // Buffering lets the body be read again afterwards, for example by printEverything after a
      // getResponseObject call.
      serverResponse.bufferEntity();

      return ObjectMapperProvider.getObjectMapper(responseType).readValue(serverResponse.readEntity(String.class), entityType);
    }

    private <T> List<T> readEntityAsList(Class<T> entityType) throws Exception
    {
      // Builds a List-of-entityType Jackson type, so each element is mapped to entityType instead
      // of to a plain map.
      return ObjectMapperProvider.getObjectMapper(responseType).readValue(serverResponse.readEntity(String.class), ObjectMapperProvider.getObjectMapper(responseType).getTypeFactory().constructCollectionType(List.class, entityType));
    }

    private void checkForError() throws Exception
    {
      // Checks only the first digit of the status text: 200 and 204 pass, while 404 or 500 throw.
      if (!String.valueOf(serverResponse.getStatus()).startsWith("2"))
      {
        // Buffered so the body can be printed here and then read a second time as a RestError by
        // readEntity.
        serverResponse.bufferEntity();
        System.out.println(serverResponse.readEntity(String.class));
        System.out.println("========ERROR JSON=======");
        throw new CCRestException(readEntity(RestError.class));
      }
    }

    @Override
    public <T> List<T> getResponseList(Class<T> listType) throws Exception
    {
      checkForError();
      return readEntityAsList(listType);
    }

    @Override
    public <T> T getResponseObject(Class<T> objectType) throws Exception
    {
      // Rejected before the status check, so asking for a List throws this even when the response
      // was an error.
      if (List.class.isAssignableFrom(objectType))
      {
        throw new CCRestException(new RestError(HttpStatus.BAD_REQUEST, "noListAllowed", "For getting list of objects use getResponseList method!", "For getting list of objects use getResponseList method!", "", null));
      }

      checkForError();

      // A String target gets the raw body without going through the mapper, so bodies that are not
      // JSON or XML can still be read.
      if (String.class.isAssignableFrom(objectType))
      {
        return (T) serverResponse.readEntity(String.class);
      }

      return readEntity(objectType);
    }

    @Override
    public void prettyPrint() throws JsonGenerationException, JsonMappingException, IOException
    {
      ObjectMapper mapper = ObjectMapperProvider.getObjectMapper(responseType);
      // Parses the body into a tree and writes it back with the pretty printer, so the layout does
      // not depend on the server's formatting.
      System.out.println(mapper.writerWithDefaultPrettyPrinter().writeValueAsString(mapper.readTree(serverResponse.readEntity(String.class))));
    }

    @Override
    public void printEverything() throws JsonGenerationException, JsonMappingException, IOException
    {
      serverResponse.bufferEntity();
      System.out.println(serverResponse.readEntity(String.class));
    }

    @Override
    public ResponseStep get(MEDIA_TYPE responseType)
    {
      System.out.println("======= GET " + webTarget);
      this.responseType = responseType;

      long startTime = System.currentTimeMillis();

      serverResponse = webTarget.request(responseType.getContentType()).get();

      // Integer division truncates: a 1999 ms request prints 1 second, and anything under 1000 ms
      // prints 0.
      System.out.println("Total request read time: " + (System.currentTimeMillis() - startTime) / 1000 + " seconds");

      return this;
    }

    @Override
    public ResponseStep post(Object entity) throws Exception
    {
      System.out.println("======= POST " + webTarget);
      // This overload always sends and expects JSON and resets the chain's media type to match.
      responseType = MEDIA_TYPE.JSON;
      serverResponse = webTarget.request(responseType.getContentType()).post(Entity.entity(entity, responseType.getContentType()));
      checkForError();
      return this;
    }

    @Override
    public ResponseStep post(Object entity, MEDIA_TYPE requestType, MEDIA_TYPE responseType) throws Exception
    {
      System.out.println("======= POST " + webTarget);
      this.responseType = responseType;
      // The Accept header follows the response type while the body is labelled with the request
      // type, for example XML sent and JSON read back.
      serverResponse = webTarget.request(responseType.getContentType()).post(Entity.entity(entity, requestType.getContentType()));
      checkForError();
      return this;
    }

    @Override
    public ResponseStep post() throws Exception
    {
      System.out.println("======= POST " + webTarget);
      // No body and no Accept type; responseType keeps its earlier value, JSON on a fresh chain,
      // for later reads.
      serverResponse = webTarget.request().post(null);
      checkForError();
      return this;
    }

    @Override
    public ResponseStep put(Object entity) throws Exception
    {
      System.out.println("======= PUT " + webTarget);
      // Same JSON-only pairing as post(Object), sent as PUT.
      responseType = MEDIA_TYPE.JSON;
      serverResponse = webTarget.request(responseType.getContentType()).put(Entity.entity(entity, responseType.getContentType()));
      checkForError();
      return this;
    }

    @Override
    public ResponseStep delete() throws Exception
    {
      System.out.println("======= DELETE " + webTarget);
      // Like post(), no Accept type is set and responseType is left as it was.
      serverResponse = webTarget.request().delete();
      checkForError();
      return this;
    }

    @Override
    public QueryParams queryParam(IPARAM queryParam, Object value)
    {
      String stringValue;
      // A null value, or one whose text is empty, adds nothing and leaves the target unchanged, so
      // optional filters can be passed straight through.
      if (value == null || String.valueOf(value).isEmpty())
      {
        return this;
      }

      if (value instanceof Date)
      {
        // Dates use a copy of the JSON mapper's configured date format rather than Date.toString().
        stringValue = ((DateFormat) ObjectMapperProvider.getObjectMapper(MEDIA_TYPE.JSON).getSerializationConfig().getDateFormat().clone()).format((Date) value);
      }
      else
      {
        stringValue = String.valueOf(value);
      }

      // WebTarget methods return a new target, so the result must be stored; calling again with
      // the same name adds another value.
      webTarget = webTarget.queryParam(queryParam.getStringValue(), stringValue);
      return this;
    }

    @Override
    public QueryParams pathParam(Object pathParam)
    {
      // String.valueOf turns any value into one path segment, for example 42 becomes the segment
      // 42.
      webTarget = webTarget.path(String.valueOf(pathParam));
      return this;
    }

    @Override
    public PahtParamStep subPath(IREST_PATH subPath)
    {
      webTarget = webTarget.path(subPath.getPath());
      return this;
    }

    @Override
    public SubPathStep path(IREST_PATH path)
    {
      // Starts this chain's own target afresh from the endpoint.
      webTarget = client.target(targetEndpoint).path(path.getPath());
      return this;
    }
  }

  public static enum MEDIA_TYPE
  {
    /**
     * Each constant holds the JAX-RS media type string used for Accept headers, entity content
     * types and mapper lookup.
     */
    JSON(MediaType.APPLICATION_JSON), XML(MediaType.APPLICATION_XML), TEXT_HTML(MediaType.TEXT_HTML), TEXT_PLAIN(MediaType.TEXT_PLAIN), TEXT_XML(MediaType.TEXT_XML), WILDCARD(MediaType.WILDCARD), MULTIPART_FORM_DATA(MediaType.MULTIPART_FORM_DATA);

    private final String contentType;

    MEDIA_TYPE(String contentType)
    {
      this.contentType = contentType;
    }

    public String getContentType()
    {
      return contentType;
    }
  }
}
