package com.cc.rest.client;

import com.cc.rest.jersey.JSONMapperProvider;
import com.cc.rest.jersey.XMLMapperProvider;
import com.fasterxml.jackson.jaxrs.xml.JacksonXMLProvider;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import org.glassfish.jersey.jackson.JacksonFeature;

/**
 * Builds the JAX-RS client, whose JSON and XML entities go through the shared mappers, and names
 * the endpoint from the setting rest.endpoint.
 */
public class ClientConfigurator
{
  public static Client getConfiguredClient()
  {
    return ClientBuilder.newClient().register(JSONMapperProvider.class).register(XMLMapperProvider.class).register(JacksonFeature.class).register(JacksonXMLProvider.class);
  }

  public static String getTargetEndpoint()
  {
    return System.getProperty("rest.endpoint", "http://localhost:8080/");
  }
}
