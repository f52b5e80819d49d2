/*
 * Runs Requester chains end to end against an in-memory ItemServer that is started once on a free
 * local port. The server's store is static and shared by every test, so each test posts items
 * under its own name and filters by that name to see only its own items. Tests post as JSON unless
 * a type is chosen, read back as JSON or XML, and compare dates with DATE to check that the
 * mappers round-trip them. printed captures System.out for the tests that check what a chain
 * prints.
 */
package com.cc.rest.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cc.rest.client.Requester.MEDIA_TYPE;
import com.cc.rest.error.CCRestException;
import com.cc.rest.example.Example;
import com.cc.rest.example.Example.Param;
import com.cc.rest.example.Example.RestPath;
import com.cc.rest.http.HttpStatus;
import com.cc.rest.jersey.JSONMapperProvider;
import com.cc.rest.jersey.XMLMapperProvider;
import com.cc.rest.stub.ItemServer;
import com.cc.rest.stub.ItemServer.Item;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RequesterTest
{
  /**
   * The same instant as ISO_DATE, which is this instant written in GMT with milliseconds by the
   * shared date format.
   */
  private static final Date DATE = new Date(1797444953888L);
  private static final String ISO_DATE = "2026-12-16T18:15:53.888Z";
  private static HttpServer server;

  @BeforeClass
  public static void startServer() throws Exception
  {
    // Port 0 makes the OS pick a free port; the socket is closed before the server binds that
    // port.
    try (ServerSocket socket = new ServerSocket(0))
    {
      // Must be set before getTargetEndpoint is read, or both the server and the client fall back
      // to the default of port 8080.
      System.setProperty("rest.endpoint", "http://localhost:" + socket.getLocalPort() + "/");
    }
    server = ItemServer.start(ClientConfigurator.getTargetEndpoint());
  }

  @AfterClass
  public static void stopServer()
  {
    // A delay of 0 stops the server without waiting for open exchanges.
    server.stop(0);
  }

  /**
   * The returned item is the server's copy, so it carries the id that the server has just
   * assigned.
   */
  private static Item post(String name) throws Exception
  {
    return Requester.request().path(RestPath.ITEMS).post(Example.item(name, DATE)).getResponseObject(Item.class);
  }

  /**
   * The names come in the order the server lists them, which is ascending id because ItemServer
   * keeps its items in a sorted map keyed by id.
   */
  private static List<String> names(Requester.QueryParams request) throws Exception
  {
    return request.get(MEDIA_TYPE.JSON).getResponseList(Item.class).stream().map(Item::getName).collect(Collectors.toList());
  }

  /**
   * Unlike Runnable, this lets the lambdas given to printed throw checked exceptions.
   */
  private interface Action
  {
    void run() throws Exception;
  }

  /**
   * Swaps System.out for an in-memory stream and restores it in finally, so a failing action still
   * leaves the real output in place; the same charset is used for writing and decoding.
   */
  private static String printed(Action action) throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true, "UTF-8"));
    try
    {
      action.run();
    }
    finally
    {
      System.setOut(out);
    }
    return buffer.toString("UTF-8");
  }

  @Test
  public void postSendsJsonThroughTheSharedMapperToTheSetEndpoint() throws Exception
  {
    // A date written as a timestamp would fail the server's ISO date deserializer.
    Item item = post("first");
    assertEquals("first", item.getName());
    assertEquals(DATE, item.getDate());
  }

  @Test
  public void queryParamsFilterAndEachChainStartsAfresh() throws Exception
  {
    // One item is dated DATE and one a millisecond later; a from of later keeps only the second,
    // because the server drops dates before from, not dates equal to it.
    post("query");
    Date later = new Date(DATE.getTime() + 1);
    Requester.request().path(RestPath.ITEMS).post(Example.item("query", later));
    // The from date is expected in the URL as ISO text in GMT, with its colons percent-encoded as
    // %3A.
    String url = printed(() -> Requester.request().path(RestPath.ITEMS).queryParam(Param.NAME, "query").queryParam(Param.FROM, later).get(MEDIA_TYPE.JSON));
    assertTrue(url, url.contains("/items?name=query&from=2026-12-16T18%3A15%3A53.889Z }"));
    assertEquals(Collections.singletonList("query"), names(Requester.request().path(RestPath.ITEMS).queryParam(Param.NAME, "query").queryParam(Param.FROM, later)));
    // An empty name and a null from must be left out of the query; a sent name= would match no
    // item on the server and the two lists would differ.
    assertEquals(names(Requester.request().path(RestPath.ITEMS)), names(Requester.request().path(RestPath.ITEMS).queryParam(Param.NAME, "").queryParam(Param.FROM, null)));
    // A chain built while another is being built keeps its own URL.
    Requester.QueryParams chain = Requester.request().path(RestPath.ITEMS).queryParam(Param.NAME, "query");
    // Starting another chain that has a different path parameter must not change the pending
    // chain's query.
    Requester.request().path(RestPath.ITEMS).pathParam(-1);
    // Both items named query match, as the chain has no from.
    assertEquals(Collections.nCopies(2, "query"), names(chain));
  }

  @Test
  public void getReadsTheBodyThroughTheMapperOfTheChosenType() throws Exception
  {
    long id = post("get").getId();
    // The same item is read through every media type to check that the id path and the date
    // survive each mapper.
    for (MEDIA_TYPE type : new MEDIA_TYPE[] {MEDIA_TYPE.JSON, MEDIA_TYPE.XML, MEDIA_TYPE.TEXT_XML})
    {
      Item item = Requester.request().path(RestPath.ITEMS).pathParam(id).get(type).getResponseObject(Item.class);
      assertEquals("get", item.getName());
      assertEquals(DATE, item.getDate());
    }
    // Asking for String gives the raw body, so the element names and the GMT date text can be
    // checked directly.
    String body = Requester.request().path(RestPath.ITEMS).pathParam(id).get(MEDIA_TYPE.TEXT_XML).getResponseObject(String.class);
    assertTrue(body, body.contains("<name>get</name>") && body.contains("<date>" + ISO_DATE + "</date>"));
  }

  @Test
  public void getResponseListReadsJsonAndXml() throws Exception
  {
    // Two items are posted so that the list has more than one entry; only this test uses the name
    // list.
    post("list");
    post("list");
    for (MEDIA_TYPE type : new MEDIA_TYPE[] {MEDIA_TYPE.JSON, MEDIA_TYPE.XML})
    {
      List<Item> items = Requester.request().path(RestPath.ITEMS).queryParam(Param.NAME, "list").get(type).getResponseList(Item.class);
      assertEquals(2, items.size());
      assertEquals(DATE, items.get(1).getDate());
    }
  }

  @Test
  public void postWithChosenTypesSendsAndReadsXml() throws Exception
  {
    // Both media types are XML, so the item is sent and read back through the XML mapper.
    Item item = Requester.request().path(RestPath.ITEMS).post(Example.item("xml", DATE), MEDIA_TYPE.XML, MEDIA_TYPE.XML).getResponseObject(Item.class);
    assertEquals("xml", item.getName());
    assertEquals(DATE, item.getDate());
  }

  @Test
  public void postWithoutBodyCopies() throws Exception
  {
    long id = post("copied").getId();
    // subPath then pathParam builds items/copy/{id}, the server's copy route; the copy gets a
    // fresh id.
    Item copy = Requester.request().path(RestPath.ITEMS).subPath(RestPath.COPY).pathParam(id).post().getResponseObject(Item.class);
    assertEquals("copied", copy.getName());
    assertTrue(copy.getId() != id);
  }

  @Test
  public void putReplacesTheItem() throws Exception
  {
    long id = post("before put").getId();
    Requester.request().path(RestPath.ITEMS).pathParam(id).put(Example.item("after put", DATE));
    assertEquals("after put", Requester.request().path(RestPath.ITEMS).pathParam(id).get(MEDIA_TYPE.JSON).getResponseObject(Item.class).getName());
  }

  @Test
  public void deleteRemovesAndAReadOfItFailsWithTheServersError() throws Exception
  {
    long id = post("deleted").getId();
    Requester.request().path(RestPath.ITEMS).pathParam(id).delete();
    // The server's 404 body must be read back into a RestError whether it comes as JSON or XML.
    for (MEDIA_TYPE type : new MEDIA_TYPE[] {MEDIA_TYPE.JSON, MEDIA_TYPE.XML})
    {
      try
      {
        Requester.request().path(RestPath.ITEMS).pathParam(id).get(type).getResponseObject(Item.class);
        fail();
      }
      catch (CCRestException e)
      {
        assertEquals(HttpStatus.NOT_FOUND, e.getRestError().getStatus());
        // The exception's message is the message field of RestError, here the one ItemServer
        // writes.
        assertEquals("No item " + id, e.getMessage());
      }
    }
  }

  @Test
  public void errorStatusFailsTheVerbAndListTypeIsRefusedBeforeReading() throws Exception
  {
    try
    {
      // The server's ids start at 1, so -1 is never held; this PUT gets a 404, and the verb itself
      // is expected to throw.
      Requester.request().path(RestPath.ITEMS).pathParam(-1).put(Example.item("none", DATE));
      fail();
    }
    catch (CCRestException e)
    {
      assertEquals(HttpStatus.NOT_FOUND, e.getRestError().getStatus());
    }
    try
    {
      // The expected code is noListAllowed rather than notFound, so the List type must be refused
      // before the 404 response is looked at, and the GET must not throw on its own.
      Requester.request().path(RestPath.ITEMS).pathParam(-1).get(MEDIA_TYPE.JSON).getResponseObject(List.class);
      fail();
    }
    catch (CCRestException e)
    {
      assertEquals("noListAllowed", e.getRestError().getCode());
    }
  }

  @Test
  public void printEverythingAndPrettyPrintPrintTheBody() throws Exception
  {
    long id = post("printed").getId();
    String raw = printed(() -> Requester.request().path(RestPath.ITEMS).pathParam(id).get(MEDIA_TYPE.TEXT_XML).printEverything());
    // The server writes indented XML with two spaces, and the root element takes the name of the
    // class Item.
    assertTrue(raw, raw.contains("<Item>\n  <id>" + id + "</id>\n  <name>printed</name>"));
    String pretty = printed(() -> Requester.request().path(RestPath.ITEMS).pathParam(id).get(MEDIA_TYPE.JSON).prettyPrint());
    // The JSON mapper's pretty printer writes " : " between a key and its value.
    assertTrue(pretty, pretty.contains("\n  \"name\" : \"printed\","));
  }

  @Test
  public void mappersWriteIsoGmtDatesAndReadThemBack() throws Exception
  {
    // XMLMapperProvider.getObjectMapper returns null until init has run, so a chain is created
    // first to have the shared mappers set up before they are used directly.
    Requester.request();
    // The empty name and the null id are left out under the mappers' non-empty inclusion, so only
    // the date remains; carriage returns are removed so that platform line breaks don't matter.
    assertEquals("{\n  \"date\" : \"" + ISO_DATE + "\"\n}", JSONMapperProvider.getObjectMapper().writeValueAsString(Example.item("", DATE)).replace("\r", ""));
    // A +01:00 offset one hour ahead parses to the same instant as the GMT form.
    assertEquals(DATE, JSONMapperProvider.getObjectMapper().readValue("{\"date\":\"2026-12-16T19:15:53.888+01:00\"}", Item.class).getDate());
    // An empty string is read as a null object rather than failing.
    assertNull(JSONMapperProvider.getObjectMapper().readValue("\"\"", Item.class));
    // Floats are read as BigDecimal, which keeps the scale; BigDecimal.equals would not match a
    // value of 0.1.
    assertEquals(new BigDecimal("0.10"), JSONMapperProvider.getObjectMapper().readValue("0.10", Object.class));
    assertTrue(XMLMapperProvider.getObjectMapper().writeValueAsString(Example.item("", DATE)).contains("<date>" + ISO_DATE + "</date>"));
  }
}
