package org.apache.http4;

import java.util.Iterator;

/**
 * An iterator for header tokens.
 */
public interface TokenIterator extends Iterator {

    /**
     * Indicates whether there is another <tt>token</tt> to iterate.
     *
     * @return  <code>true</code> if there is another <tt>token</tt>,
     *          <code>false</code> otherwise
     */
    @Override
    boolean hasNext();
    

    /**
     * Obtains the next <tt>token</tt> to iterate.
     *
     * @return  the next <tt>token</tt> in this iteration
     */
    String nextToken();
    

} // interface TokenIterator
