/*
 * Holds three integer identifiers used as view tag keys, each set once when the class loads.
 */
package androidx.fragment;

public final class R$id {
   public static int fragment_container_view_tag;
   public static int special_effects_controller_view_tag;
   public static int visible_removing_fragment_view_tag;

   static {
      // The fields are not final, so callers read these values at run time instead of inlining
      // them.
      fragment_container_view_tag = 2131230934;
      special_effects_controller_view_tag = 2131231152;
      visible_removing_fragment_view_tag = 2131231243;
   }
}
