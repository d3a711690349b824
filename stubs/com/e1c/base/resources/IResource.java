/*
 * Replacement of the maker's base library com.e1c.base.resources: only the members this project
 * calls. A readable resource; each openStream gives a new stream the caller closes.
 */
package com.e1c.base.resources;

import java.io.IOException;
import java.io.InputStream;

public interface IResource {

	InputStream openStream() throws IOException;
}
