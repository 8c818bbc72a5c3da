/*
 * Base for packets whose type string is fixed at construction.
 */
package org.pritador.hobilabs;

public abstract class HSPacket
  {
  private String type;

  public HSPacket(String t)
    {
    type = t;
    }

  public String getType()
    {
    return type;
    }
  }
