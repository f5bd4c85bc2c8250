package org.apache.http4;

import java.util.Iterator;
import org.apache.http.Header;

/**
 * A type-safe iterator for {@link Header Header} objects.
 */
public interface HeaderIterator extends Iterator {

    /**
     * Indicates whether there is another header in this iteration.
     *
     * @return  <code>true</code> if there is another header, 
     *          <code>false</code> otherwise
     */
    @Override
    boolean hasNext();
    

    /**
     * Obtains the next header from this iteration.
     *
     * @return  the next header in this iteration
     */
    Header nextHeader();
    
} // interface HeaderIterator
