/*
 * Adds no members to Displayable, so it requires exactly what Displayable does.
 */
package com.appbrain.shared;

import com.appbrain.o.Displayable;

public interface Presentable extends Displayable {
}
