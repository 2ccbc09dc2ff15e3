/*
 * Static resource tables: an image name list, int arrays grouping image indexes by screen element,
 * and two four-level int arrays whose six outer entries match layerBackgrounds in count. Every
 * field is public static and most are not final, so a change made anywhere is seen by every
 * reader. The int arrays are read by index, so their lengths must cover the indexes callers use.
 */
package com.bf.res;

public final class ResourceIds {
    /**
     * Fixed at 240 by 320 here; WeaponPanel takes its sizes from Screen instead.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;

    /**
     * Entries alternate: each even index holds a PNG file name and the odd index after it a
     * numeric string paired with that name, so pair i sits at 2i and 2i+1.
     */
    public static final String[] imageNames = {
        "0.png", "1088", "1.png", "727", "10.png", "1616", "100.png", "4031", "101.png", "288",
        "102.png", "242", "103.png", "280", "104.png", "241", "105.png", "1025", "106.png", "364",
        "107.png", "177", "108.png", "502", "109.png", "263", "11.png", "2570", "110.png", "6260",
        "111.png", "331", "112.png", "437", "113.png", "332", "118.png", "33401", "119.png", "919",
        "12.png", "8817", "120.png", "567", "121.png", "907", "126.png", "9082", "13.png", "188",
        "134.png", "16870", "135.png", "1141", "14.png", "9076", "142.png", "5340", "143.png", "5418",
        "147.png", "184", "148.png", "181", "149.png", "313", "15.png", "5864", "150.png", "6298",
        "151.png", "9386", "152.png", "9259", "153.png", "9879", "154.png", "6495", "16.png", "673",
        "17.png", "894", "18.png", "692", "23.png", "156", "24.png", "329", "25.png", "159",
        "26.png", "1357", "27.png", "1481", "28.png", "1207", "29.png", "839", "3.png", "1716",
        "30.png", "1135", "31.png", "314", "32.png", "956", "33.png", "338", "34.png", "1088",
        "35.png", "957", "36.png", "167", "38.png", "2356", "4.png", "752", "40.png", "3507",
        "41.png", "2807", "42.png", "4816", "43.png", "3211", "46.png", "2807", "47.png", "2841",
        "48.png", "6263", "49.png", "952", "5.png", "36639", "50.png", "2374", "56.png", "4880",
        "57.png", "2334", "58.png", "1184", "59.png", "1475", "6.png", "25636", "60.png", "1341",
        "61.png", "1528", "63.png", "969", "64.png", "375", "65.png", "1840", "66.png", "2718",
        "67.png", "1508", "68.png", "890", "69.png", "831", "7.png", "403", "70.png", "913",
        "71.png", "789", "72.png", "406", "73.png", "174", "74.png", "6557", "75.png", "1369",
        "76.png", "2275", "77.png", "360", "78.png", "403", "79.png", "222", "8.png", "746",
        "80.png", "155", "81.png", "3220", "82.png", "3531", "83.png", "3719", "84.png", "309",
        "85.png", "399", "86.png", "282", "87.png", "345", "88.png", "382", "89.png", "1037",
        "9.png", "169", "90.png", "327", "91.png", "405", "92.png", "316", "93.png", "330",
        "94.png", "886", "95.png", "336", "96.png", "725", "97.png", "2107", "98.png", "2638",
        "99.png", "2746"
    };

    public static final int[] gunTypes = {0, 1, 32};

    /**
     * Entries are indexes into Images.images. gunIconIds is indexed by curGun and needs all four
     * entries.
     */
    public static int[] flashSpriteIds = {29, 30};
    public static int[] confirmPromptImages = {34, 35};
    public static int[] statLabelImages = {58, 59, 60, 61};
    public static int[] rankImages = {68, 69, 70, 71};
    public static int[] cardTitleImages = {75, 76};
    public static int[] itemIcons = {86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96};
    /**
     * Indexed by WeaponPanel.curGun 0..3, both for the HUD icon and for the reload cover width.
     */
    public static int[] gunIconIds = {102, 103, 104, 105};
    /**
     * Six entries, the same count as the outer arrays of backgroundProps and foregroundProps;
     * entries 2 and 5 are both 118.
     */
    public static int[] layerBackgrounds = {15, 110, 118, 126, 134, 118};
    public static int[] coverImages = {142, 143};
    public static int[] storyImages = {14, 150, 151, 152, 153, 154};

    /**
     * Nested as outer entry, then group, then int triples; entries 3 and 4 are empty, and entry 5
     * holds the same values as entry 2 in separate arrays.
     */
    public static int[][][][] backgroundProps = {
        {{{31, 133, 16}, {220, 131, 17}, {135, 147, 18}},
         {{191, 138, 16}, {90, 148, 18}},
         {{200, 143, 16}, {61, 133, 17}}},
        {{{224, 151, 111}, {32, 146, 112}, {192, 39, 113}},
         {{80, 151, 111}, {203, 146, 112}, {32, 39, 113}},
         {{163, 151, 111}, {223, 146, 112}, {72, 39, 113}}},
        {{{197, 140, 119}, {174, 274, 120}, {48, 119, 121}},
         {{55, 140, 119}, {114, 274, 120}, {201, 119, 121}},
         {{76, 133, 119}, {204, 132, 121}}},
        new int[0][][],
        new int[0][][],
        {{{197, 140, 119}, {174, 274, 120}, {48, 119, 121}},
         {{55, 140, 119}, {114, 274, 120}, {201, 119, 121}},
         {{76, 133, 119}, {204, 132, 121}}}
    };

    /**
     * Same nesting as backgroundProps; only entry 4 has data, one group holding one triple.
     */
    public static int[][][][] foregroundProps = {
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        {{{84, 295, 135}}},
        new int[0][][]
    };

    public static boolean soundOn = false;
    /**
     * Copied once when this class initializes, so later changes to GameFlags.level do not show
     * here.
     */
    public static int level = GameFlags.level;
    public static boolean isTrial = false;
}
