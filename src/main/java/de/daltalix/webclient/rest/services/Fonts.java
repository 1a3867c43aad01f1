/*
 * Streams a TrueType font bundled on the class path under documents/fonts, and answers 404 when
 * the name matches no resource.
 */
package de.daltalix.webclient.rest.services;

import de.daltalix.webclient.rest.exceptions.ExceptionMapper;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.StreamingOutput;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

@Path("/fonts")
public class Fonts {

    @GET
    @Produces("font/ttf")
    @Path("/ttf/{fontname}")
    public Response getAgeClasses(@PathParam("fontname") String fontname) {


        // Every slash and backslash is removed, so the name stays one segment directly under
        // documents/fonts; for example, a/b becomes ab.
        fontname = fontname.replaceAll("/|\\\\", "");

        final InputStream resourceAsStream;
        try {
            resourceAsStream = Fonts.class.getClassLoader().getResourceAsStream("documents/fonts/" + fontname + ".ttf");
        } catch (Exception e) {
            e.printStackTrace();
            return Response.status(Response.Status.NOT_FOUND).build();
        }

        if (resourceAsStream == null)
            return Response.status(Response.Status.NOT_FOUND).build();

        // The stream is read only when the framework writes the response body. The finally block
        // closes it whether the copy succeeds or fails, and ExceptionMapper rethrows a copy
        // failure as a WebApplicationException.
        StreamingOutput stream = new StreamingOutput() {


            @Override
            public void write(OutputStream os) throws IOException, WebApplicationException {
                try {
                    IOUtils.copy(resourceAsStream, os);
                } catch (Exception e) {
                    throw ExceptionMapper.toWebApplicationException(e);
                } finally {
                    resourceAsStream.close();
                }
            }
        };
        return Response.ok().entity(stream).build();

    }
}
