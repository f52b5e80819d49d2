/*
 * Shows the library as a caller uses it, running against whatever server rest.endpoint names.
 * RestPath and Param turn enum constants into lower-case path segments and query parameter names,
 * and item builds the body. main runs one sequence of chains: posting two items, then reading,
 * filtering, replacing, copying and deleting them, and finally making a read that is expected to
 * fail.
 */
package com.cc.rest.example;

import com.cc.rest.client.Requester;
import com.cc.rest.client.Requester.MEDIA_TYPE;
import com.cc.rest.client.enumerators.IPARAM;
import com.cc.rest.client.enumerators.IREST_PATH;
import com.cc.rest.error.CCRestException;
import com.cc.rest.stub.ItemServer.Item;

import java.util.Date;
import java.util.List;

/**
 * A caller of the library, run against the server that rest.endpoint names.
 */
public class Example
{
  /**
   * getPath lowercases the constant, so ITEMS gives "items" and COPY gives "copy", which are the
   * route segments of ItemServer.
   */
  public enum RestPath implements IREST_PATH
  {
    ITEMS, COPY;

    @Override
    public String getPath()
    {
      return name().toLowerCase();
    }
  }

  /**
   * NAME and FROM become the query parameters name and from, which ItemServer.list filters on.
   */
  public enum Param implements IPARAM
  {
    NAME, FROM;

    @Override
    public String getStringValue()
    {
      return name().toLowerCase();
    }
  }

  /**
   * The id is left null; the server assigns it when the item is posted.
   */
  public static Item item(String name, Date date)
  {
    Item item = new Item();
    item.setName(name);
    item.setDate(date);
    return item;
  }

  public static void main(String[] args) throws Exception
  {
    Date start = new Date();
    Item apple = Requester.request().path(RestPath.ITEMS).post(item("apple", start)).getResponseObject(Item.class);
    // Pear is dated 60000 ms, one minute, after apple.
    Item pear = Requester.request().path(RestPath.ITEMS).post(item("pear", new Date(start.getTime() + 60000))).getResponseObject(Item.class);
    System.out.println("posted " + apple.getId() + " and " + pear.getId());

    Item read = Requester.request().path(RestPath.ITEMS).pathParam(pear.getId()).get(MEDIA_TYPE.JSON).getResponseObject(Item.class);
    System.out.println("read " + read.getId() + ": " + read.getName() + " at " + read.getDate());

    List<Item> pears = Requester.request().path(RestPath.ITEMS).queryParam(Param.NAME, "pear").get(MEDIA_TYPE.JSON).getResponseList(Item.class);
    System.out.println("items named pear: " + pears.size());

    // A from one millisecond after start leaves out apple, which is dated exactly start, and keeps
    // pear and any later items the server holds.
    List<Item> later = Requester.request().path(RestPath.ITEMS).queryParam(Param.FROM, new Date(start.getTime() + 1)).get(MEDIA_TYPE.XML).getResponseList(Item.class);
    System.out.println("items from a millisecond after the start, read as XML: " + later.size());

    // PUT replaces the item under apple's id, so the returned item keeps that id.
    Item put = Requester.request().path(RestPath.ITEMS).pathParam(apple.getId()).put(item("green apple", start)).getResponseObject(Item.class);
    System.out.println("put " + put.getId() + ": " + put.getName());

    // Builds items/copy/{id}; the copy has the same name and date as the original but a new id.
    Item copy = Requester.request().path(RestPath.ITEMS).subPath(RestPath.COPY).pathParam(put.getId()).post().getResponseObject(Item.class);
    System.out.println("copied " + put.getId() + " to " + copy.getId() + ": " + copy.getName());

    Requester.request().path(RestPath.ITEMS).pathParam(copy.getId()).delete();
    System.out.println("deleted " + copy.getId());
    try
    {
      // Against ItemServer, this read of the deleted item fails with NOT_FOUND and the message "No
      // item" followed by the id.
      Requester.request().path(RestPath.ITEMS).pathParam(copy.getId()).get(MEDIA_TYPE.JSON).getResponseObject(Item.class);
    }
    catch (CCRestException e)
    {
      System.out.println("read of deleted " + copy.getId() + ": " + e.getRestError().getStatus() + ", " + e.getMessage());
    }
  }
}
