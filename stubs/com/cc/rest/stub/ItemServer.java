/*
 * Stand-in for the REST back end that the library was written for, which can't be had: items held
 * in memory, answered as JSON or XML as the request's Accept asks.
 */
package com.cc.rest.stub;

import com.cc.rest.client.ClientConfigurator;
import com.cc.rest.error.RestError;
import com.cc.rest.http.HttpStatus;
import com.cc.rest.jersey.JSONMapperProvider;
import com.cc.rest.jersey.XMLMapperProvider;
import com.cc.rest.util.DateUtil;
import com.fasterxml.jackson.jaxrs.xml.JacksonXMLProvider;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;

@Path("items")
@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML, MediaType.TEXT_XML})
@Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
public class ItemServer
{
  public static class Item
  {
    private Long id;
    private String name;
    private Date date;

    public Long getId()
    {
      return id;
    }

    public void setId(Long id)
    {
      this.id = id;
    }

    public String getName()
    {
      return name;
    }

    public void setName(String name)
    {
      this.name = name;
    }

    public Date getDate()
    {
      return date;
    }

    public void setDate(Date date)
    {
      this.date = date;
    }
  }

  private static final Map<Long, Item> ITEMS = new ConcurrentSkipListMap<>();
  private static final AtomicLong LAST_ID = new AtomicLong();

  @GET
  public List<Item> list(@QueryParam("name") String name, @QueryParam("from") String from) throws ParseException
  {
    Date fromDate = from == null ? null : DateUtil.parseDate(from);
    return ITEMS.values().stream().filter(item -> (name == null || name.equals(item.getName())) && (fromDate == null || item.getDate() != null && !item.getDate().before(fromDate))).collect(Collectors.toList());
  }

  @GET
  @Path("{id}")
  public Item get(@PathParam("id") long id)
  {
    Item item = ITEMS.get(id);
    if (item == null)
    {
      throw new WebApplicationException(Response.status(HttpStatus.NOT_FOUND.value()).entity(new RestError(HttpStatus.NOT_FOUND, "notFound", "No item " + id, "No item with id " + id + " is held", "", null)).build());
    }
    return item;
  }

  @POST
  public Item post(Item item)
  {
    item.setId(LAST_ID.incrementAndGet());
    ITEMS.put(item.getId(), item);
    return item;
  }

  @POST
  @Path("copy/{id}")
  public Item copy(@PathParam("id") long id)
  {
    Item original = get(id);
    Item copy = new Item();
    copy.setName(original.getName());
    copy.setDate(original.getDate());
    return post(copy);
  }

  @PUT
  @Path("{id}")
  public Item put(@PathParam("id") long id, Item item)
  {
    get(id);
    item.setId(id);
    ITEMS.put(id, item);
    return item;
  }

  @DELETE
  @Path("{id}")
  public Item delete(@PathParam("id") long id)
  {
    get(id);
    return ITEMS.remove(id);
  }

  public static HttpServer start(String endpoint)
  {
    return JdkHttpServerFactory.createHttpServer(URI.create(endpoint), new ResourceConfig(ItemServer.class, JSONMapperProvider.class, XMLMapperProvider.class, JacksonXMLProvider.class));
  }

  public static void main(String[] args)
  {
    start(ClientConfigurator.getTargetEndpoint());
    System.out.println("Item server at " + ClientConfigurator.getTargetEndpoint());
  }
}
