/** Every test draws for real, so all share one native-graphics sandbox. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package jsn.photoinstamag;

import org.robolectric.annotation.GraphicsMode;
