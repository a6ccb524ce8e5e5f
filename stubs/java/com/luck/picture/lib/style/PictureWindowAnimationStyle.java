// Stand-in for PictureSelector 2.x (com.luck.picture.lib), not the real library: a gallery style; the gallery UI is the host's.
package com.luck.picture.lib.style;

public class PictureWindowAnimationStyle {
}
