package com.esri.core.symbol;

import java.io.Serializable;

/** Stand-in for the map runtime's symbol (the real runtime cannot be had): the map draws each kind plainly. */
public interface Symbol extends Serializable {
}
