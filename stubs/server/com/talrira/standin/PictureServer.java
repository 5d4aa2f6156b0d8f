// Stands in for Facebook's picture server, http://graph.facebook.com/<id>/picture?type=small: a plain PNG for any id.
package com.talrira.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class PictureServer extends StandinServer {

	public static final int PORT = 80;

	private static final byte[] PICTURE = png(0xcc6633, 50, 50);

	public PictureServer() {
		super(PORT);
	}

	@Override
	protected void handle(HttpExchange exchange, Request request) throws IOException {
		String[] parts = request.path.split("/");
		// This stub sends the PNG directly; Facebook answers with a redirect.
		if (parts.length == 2 && !parts[0].isEmpty() && parts[1].equals("picture"))
			send(exchange, 200, "image/png", PICTURE);
		else
			sendNotFound(exchange);
	}
}
