/*
 * Contract for objects that produce an HSPacket per parse call.
 */
package org.pritador.hobilabs;

public interface HSParser
  {
  public HSPacket parse();
  }
