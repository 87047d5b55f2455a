// Stand-in for the AppBrain SDK: the interface that com.appbrain.shared.Presentable extends.
package com.appbrain.o;

public interface Displayable {
}
