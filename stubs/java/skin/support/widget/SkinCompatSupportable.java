/*
 * Stand-in for the skin.support skin library (not the real library): a view that re-reads its
 * skinnable resources when the skin changes.
 */
package skin.support.widget;

public interface SkinCompatSupportable {
    void applySkin();
}
