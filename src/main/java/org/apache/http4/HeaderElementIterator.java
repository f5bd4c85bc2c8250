package org.apache.http4;

import java.util.Iterator;
import org.apache.http.HeaderElement;

/**
 * A type-safe iterator for {@link HeaderElement}s.
 * {@link HeaderElement}s are contained in {@link Header Header} fields.
 */
public interface HeaderElementIterator extends Iterator {

    /**
     * Indicates whether there is another header element in this iteration.
     *
     * @return  <code>true</code> if there is another header, 
     *          <code>false</code> otherwise
     */
    @Override
    boolean hasNext();


    /**
     * Obtains the next header element from this iteration.
     *
     * @return  the next header element in this iteration
     */
    HeaderElement nextElement();
    
} // interface HeaderElementIterator
