/*
 * Holds fixed lookup tables as public static arrays, each with eight rows indexed 0 to 7. Two
 * tables hold pairs of doubles, and three hold Android resource ids for drawables and colours.
 * Nothing here is computed. Because no field is final, any code can reassign a whole table or
 * change an entry, and every later reader sees that change.
 */
package gov.ralvonia.stepoutmacau;

public class AppCache {

    /**
     * Eight rows of exactly two doubles. Code that reads elements [i][0] and [i][1] depends on
     * every row keeping that length.
     */
    public static double[][] coordinates = {
            {22.196663, 113.534866},
            {22.205716, 113.543961},
            {22.194473, 113.529790},
            {22.200015, 113.538641},
            {22.218239, 113.538314},
            {22.203875, 113.538662},
            {22.155662, 113.554935},
            {22.119919, 113.548183}
    };

    /**
     * Another eight rows of two doubles, in an array separate from coordinates. No value here is
     * derived from that table, so editing one does not update the other.
     */
    public static double[][] xy = {
            {321388.3979, 347950.429},
            {158780.5653, 174976.0307},
            {187775.7957, 202238.4752},
            {97494.3941, 107561.7375},
            {118133.490845, 115612.459392},
            {238691.968016, 258021.390374},
            {372786.579683, 407172.995781},
            {289017.34104, 315256.45214}
    };

    /**
     * Each of the eight rows holds six ids in a fixed slot order: a route drawable at index 0,
     * four pin drawables at 1 to 4, then a colour resource at 5. The colour in slot 5 of row i
     * matches marker_font_color[i]; for example, row 2 holds mark_font_color3 in both places.
     * Changing one without the other makes them disagree.
     */
    public static int[][] images =
            {{
                    R.drawable.r1_route,
                    R.drawable.r1_map_pin_2x,
                    R.drawable.r1_img_map_pin_star_2x,
                    R.drawable.r1_img_map_pin_star_wifi_2x,
                    R.drawable.r1_map_pin_wifi_2x,
                    R.color.mark_font_color1
            }, {
                    R.drawable.r2_route,
                    R.drawable.r2_map_pin_2x,
                    R.drawable.r2_img_map_pin_star_2x,
                    R.drawable.r2_img_map_pin_star_wifi_2x,
                    R.drawable.r2_map_pin_wifi_2x,
                    R.color.mark_font_color2
            }, {
                    R.drawable.r3_route,
                    R.drawable.r3_map_pin_2x,
                    R.drawable.r3_img_map_pin_star_2x,
                    R.drawable.r3_img_map_pin_star_wifi_2x,
                    R.drawable.r3_map_pin_wifi_2x,
                    R.color.mark_font_color3
            }, {
                    R.drawable.r4_route,
                    R.drawable.r4_map_pin_2x,
                    R.drawable.r4_img_map_pin_star_2x,
                    R.drawable.r4_img_map_pin_star_wifi_2x,
                    R.drawable.r4_map_pin_wifi_2x,
                    R.color.mark_font_color4
            }, {
                    R.drawable.r5_route,
                    R.drawable.r5_map_pin_2x,
                    R.drawable.r5_img_map_pin_star_2x,
                    R.drawable.r5_img_map_pin_star_wifi_2x,
                    R.drawable.r5_map_pin_wifi_2x,
                    R.color.mark_font_color5
            }, {
                    R.drawable.r6_route,
                    R.drawable.r6_map_pin_2x,
                    R.drawable.r6_img_map_pin_star_2x,
                    R.drawable.r6_img_map_pin_star_wifi_2x,
                    R.drawable.r6_map_pin_wifi_2x,
                    R.color.mark_font_color6
            }, {
                    R.drawable.r7_route,
                    R.drawable.r7_map_pin_2x,
                    R.drawable.r7_img_map_pin_star_2x,
                    R.drawable.r7_img_map_pin_star_wifi_2x,
                    R.drawable.r7_map_pin_wifi_2x,
                    R.color.mark_font_color7
            }, {
                    R.drawable.r8_route,
                    R.drawable.r8_map_pin_2x,
                    R.drawable.r8_img_map_pin_star_2x,
                    R.drawable.r8_img_map_pin_star_wifi_2x,
                    R.drawable.r8_map_pin_wifi_2x,
                    R.color.mark_font_color8
            }
            };
    /**
     * Each row holds six ids: a background colour at index 0, the drawables style_e, style_n,
     * style_s and style_w at 1 to 4, and a bar background at 5. Rows 0 to 4 each use their own
     * style set, but rows 5, 6 and 7 reuse the sets of rows 2, 1 and 0 (row 5 points at style_e_3,
     * for example). Their colours and bar backgrounds stay unique, so editing a shared style
     * drawable changes two rows.
     */
    public static int[][] style =
            {{R.color.bg1,
                    R.drawable.style_e_1,
                    R.drawable.style_n_1,
                    R.drawable.style_s_1,
                    R.drawable.style_w_1,
                    R.drawable.bar_background1
            },
                    {R.color.bg2,
                            R.drawable.style_e_2,
                            R.drawable.style_n_2,
                            R.drawable.style_s_2,
                            R.drawable.style_w_2,
                            R.drawable.bar_background2
                    },
                    {R.color.bg3,
                            R.drawable.style_e_3,
                            R.drawable.style_n_3,
                            R.drawable.style_s_3,
                            R.drawable.style_w_3,
                            R.drawable.bar_background3
                    },
                    {R.color.bg4,
                            R.drawable.style_e_4,
                            R.drawable.style_n_4,
                            R.drawable.style_s_4,
                            R.drawable.style_w_4,
                            R.drawable.bar_background4
                    },
                    {R.color.bg5,
                            R.drawable.style_e_5,
                            R.drawable.style_n_5,
                            R.drawable.style_s_5,
                            R.drawable.style_w_5,
                            R.drawable.bar_background5
                    },
                    {R.color.bg6,
                            R.drawable.style_e_3,
                            R.drawable.style_n_3,
                            R.drawable.style_s_3,
                            R.drawable.style_w_3,
                            R.drawable.bar_background6
                    },
                    {R.color.bg7,
                            R.drawable.style_e_2,
                            R.drawable.style_n_2,
                            R.drawable.style_s_2,
                            R.drawable.style_w_2,
                            R.drawable.bar_background7
                    },{R.color.bg8,
                            R.drawable.style_e_1,
                            R.drawable.style_n_1,
                            R.drawable.style_s_1,
                            R.drawable.style_w_1,
                            R.drawable.bar_background8
                    }
            };

    /**
     * One colour id per row, indexed 0 to 7. Entry i repeats the last slot of images[i].
     */
    public static int[] marker_font_color = {
            R.color.mark_font_color1,
            R.color.mark_font_color2,
            R.color.mark_font_color3,
            R.color.mark_font_color4,
            R.color.mark_font_color5,
            R.color.mark_font_color6,
            R.color.mark_font_color7,
            R.color.mark_font_color8
    };
}
