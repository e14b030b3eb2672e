package ru.mitaro.rareitems;

public final class R {
  private R() {}

  public static final class animator {
    private animator() {}

    public static final int bottom_menu_button = 0x7f020000;
  }

  public static final class color {
    private color() {}

    public static final int basic_light = 0x7f050021;

    public static final int black = 0x7f050022;

    public static final int bottom_bar_selected = 0x7f050023;

    public static final int cell_outline_material = 0x7f050030;

    public static final int cell_outline_part = 0x7f050031;

    public static final int cell_outline_resoure = 0x7f050032;

    public static final int cell_outline_tool = 0x7f050033;

    public static final int collect_default = 0x7f050035;

    public static final int collect_pressed = 0x7f050036;

    public static final int craft_cell_selected = 0x7f050042;

    public static final int currency_amount_top = 0x7f050043;

    public static final int green_bg = 0x7f05007c;

    public static final int oranj = 0x7f050277;

    public static final int primary_background = 0x7f050278;

    public static final int primary_default = 0x7f05027b;

    public static final int primary_pressed = 0x7f05027e;

    public static final int progress_bar_fill = 0x7f050283;

    public static final int purple_200 = 0x7f050284;

    public static final int purple_500 = 0x7f050285;

    public static final int purple_700 = 0x7f050286;

    public static final int purple_blue = 0x7f050287;

    public static final int rank1 = 0x7f050289;

    public static final int rank10 = 0x7f05028a;

    public static final int rank11 = 0x7f05028b;

    public static final int rank2 = 0x7f05028c;

    public static final int rank3 = 0x7f05028d;

    public static final int rank4 = 0x7f05028e;

    public static final int rank5 = 0x7f05028f;

    public static final int rank6 = 0x7f050290;

    public static final int rank7 = 0x7f050291;

    public static final int rank8 = 0x7f050292;

    public static final int rank9 = 0x7f050293;

    public static final int red = 0x7f050294;

    public static final int shadowed = 0x7f05029b;

    public static final int stroke_border = 0x7f05029c;

    public static final int teal_200 = 0x7f0502a4;

    public static final int teal_700 = 0x7f0502a5;

    public static final int top_bar_color = 0x7f0502ab;

    public static final int white = 0x7f0502ac;

    public static final int whitesmoke = 0x7f0502ad;
  }

  public static final class dimen {
    private dimen() {}

    public static final int bars_corner_radius = 0x7f060053;

    public static final int border_inventory_cell = 0x7f060054;

    public static final int border_progressbar = 0x7f060055;

    public static final int border_radius_inventory_cell = 0x7f060056;

    public static final int card_task_offset = 0x7f060057;
  }

  public static final class drawable {
    private drawable() {}

    public static final int bg_transparent = 0x7f070058;

    public static final int craiyon_1_upscaled = 0x7f070075;

    public static final int craiyon_2_upscaled = 0x7f070076;

    public static final int craiyon_3 = 0x7f070077;

    public static final int craiyon_4 = 0x7f070078;

    public static final int g1 = 0x7f070081;

    public static final int g2 = 0x7f070082;

    public static final int g3 = 0x7f070083;

    public static final int g4 = 0x7f070084;

    public static final int g5 = 0x7f070085;

    public static final int g6 = 0x7f070086;

    public static final int ic_accumulator = 0x7f070089;

    public static final int ic_advanced_circuit = 0x7f07008a;

    public static final int ic_advanced_workbench = 0x7f07008b;

    public static final int ic_amber = 0x7f07008c;

    public static final int ic_arrow_filled = 0x7f07008d;

    public static final int ic_arrow_narrow_right = 0x7f07008e;

    public static final int ic_arrow_right = 0x7f07008f;

    public static final int ic_atom = 0x7f070090;

    public static final int ic_backpack = 0x7f070091;

    public static final int ic_battery = 0x7f070092;

    public static final int ic_bearing = 0x7f070093;

    public static final int ic_box = 0x7f070094;

    public static final int ic_bricks = 0x7f070095;

    public static final int ic_capacitor = 0x7f070096;

    public static final int ic_charcoal = 0x7f070097;

    public static final int ic_clay = 0x7f070098;

    public static final int ic_close = 0x7f07009a;

    public static final int ic_coil = 0x7f07009b;

    public static final int ic_coingold = 0x7f07009c;

    public static final int ic_coinsilver = 0x7f07009d;

    public static final int ic_concrete = 0x7f07009e;

    public static final int ic_conductor = 0x7f07009f;

    public static final int ic_controller = 0x7f0700a0;

    public static final int ic_copper = 0x7f0700a1;

    public static final int ic_copper_ore = 0x7f0700a2;

    public static final int ic_crown_bronze = 0x7f0700a3;

    public static final int ic_crown_gold = 0x7f0700a4;

    public static final int ic_crown_silver = 0x7f0700a5;

    public static final int ic_crude_oil = 0x7f0700a6;

    public static final int ic_crusher = 0x7f0700a7;

    public static final int ic_diesel = 0x7f0700a8;

    public static final int ic_electricity = 0x7f0700a9;

    public static final int ic_electrolyte = 0x7f0700aa;

    public static final int ic_eraser = 0x7f0700ab;

    public static final int ic_exchange = 0x7f0700ac;

    public static final int ic_extractor = 0x7f0700ad;

    public static final int ic_fiberglass = 0x7f0700ae;

    public static final int ic_flamable_wood = 0x7f0700af;

    public static final int ic_foil = 0x7f0700b0;

    public static final int ic_fuel_rods = 0x7f0700b1;

    public static final int ic_furnace = 0x7f0700b2;

    public static final int ic_gears = 0x7f0700b3;

    public static final int ic_glass = 0x7f0700b4;

    public static final int ic_glue = 0x7f0700b5;

    public static final int ic_gold = 0x7f0700b6;

    public static final int ic_gold_ore = 0x7f0700b7;

    public static final int ic_guide = 0x7f0700b8;

    public static final int ic_hammer = 0x7f0700b9;

    public static final int ic_heavy_frame = 0x7f0700ba;

    public static final int ic_heavy_resistor = 0x7f0700bb;

    public static final int ic_insulation = 0x7f0700bc;

    public static final int ic_iron = 0x7f0700bd;

    public static final int ic_iron_gear = 0x7f0700be;

    public static final int ic_iron_ore = 0x7f0700bf;

    public static final int ic_iron_parts = 0x7f0700c0;

    public static final int ic_iron_rod = 0x7f0700c1;

    public static final int ic_kerosene = 0x7f0700c2;

    public static final int ic_launcher_background = 0x7f0700c4;

    public static final int ic_launcher_foreground = 0x7f0700c5;

    public static final int ic_lead = 0x7f0700c6;

    public static final int ic_lead_casing = 0x7f0700c7;

    public static final int ic_lead_ore = 0x7f0700c8;

    public static final int ic_loading = 0x7f0700c9;

    public static final int ic_lock = 0x7f0700ca;

    public static final int ic_magnet = 0x7f0700ce;

    public static final int ic_matches = 0x7f0700cf;

    public static final int ic_memory_cell = 0x7f0700d0;

    public static final int ic_minerals = 0x7f0700d1;

    public static final int ic_minus = 0x7f0700d2;

    public static final int ic_more = 0x7f0700d3;

    public static final int ic_motor = 0x7f0700d5;

    public static final int ic_nano_wire = 0x7f0700da;

    public static final int ic_neutron_extractor = 0x7f0700db;

    public static final int ic_neutrons = 0x7f0700dc;

    public static final int ic_petroleum_gas = 0x7f0700dd;

    public static final int ic_pickaxe = 0x7f0700de;

    public static final int ic_plank = 0x7f0700df;

    public static final int ic_plastic = 0x7f0700e0;

    public static final int ic_plus = 0x7f0700e1;

    public static final int ic_processing_circuit = 0x7f0700e2;

    public static final int ic_purified_water = 0x7f0700e3;

    public static final int ic_purifier = 0x7f0700e4;

    public static final int ic_quantum_processor = 0x7f0700e5;

    public static final int ic_quartz = 0x7f0700e6;

    public static final int ic_quartz_resonator = 0x7f0700e7;

    public static final int ic_refinery = 0x7f0700e8;

    public static final int ic_refractory_brick = 0x7f0700e9;

    public static final int ic_resin = 0x7f0700ea;

    public static final int ic_resistor = 0x7f0700eb;

    public static final int ic_rubber = 0x7f0700ec;

    public static final int ic_salt = 0x7f0700ed;

    public static final int ic_sand = 0x7f0700ee;

    public static final int ic_silicon = 0x7f0700ef;

    public static final int ic_silver = 0x7f0700f0;

    public static final int ic_silver_ore = 0x7f0700f1;

    public static final int ic_simple_circuit = 0x7f0700f2;

    public static final int ic_smeltery = 0x7f0700f3;

    public static final int ic_start = 0x7f0700f4;

    public static final int ic_steel = 0x7f0700f5;

    public static final int ic_steel_gear = 0x7f0700f6;

    public static final int ic_steel_pellet = 0x7f0700f7;

    public static final int ic_steel_rod = 0x7f0700f8;

    public static final int ic_stick = 0x7f0700f9;

    public static final int ic_stone = 0x7f0700fa;

    public static final int ic_sulfur = 0x7f0700fb;

    public static final int ic_supercapacitor = 0x7f0700fc;

    public static final int ic_superconductor = 0x7f0700fd;

    public static final int ic_tasks = 0x7f0700fe;

    public static final int ic_thermite = 0x7f0700ff;

    public static final int ic_thorium = 0x7f070100;

    public static final int ic_thorium_ore = 0x7f070101;

    public static final int ic_tick = 0x7f070102;

    public static final int ic_tick_gray = 0x7f070103;

    public static final int ic_tin = 0x7f070104;

    public static final int ic_tin_ore = 0x7f070105;

    public static final int ic_tire = 0x7f070106;

    public static final int ic_titan = 0x7f070107;

    public static final int ic_titan_ore = 0x7f070108;

    public static final int ic_titan_rod = 0x7f070109;

    public static final int ic_transistor = 0x7f07010a;

    public static final int ic_triangle_down = 0x7f07010b;

    public static final int ic_triangle_rounded = 0x7f07010c;

    public static final int ic_triangle_rounded_disabled = 0x7f07010d;

    public static final int ic_triangle_up = 0x7f07010e;

    public static final int ic_update = 0x7f07010f;

    public static final int ic_video = 0x7f070110;

    public static final int ic_water = 0x7f070111;

    public static final int ic_wifi = 0x7f070112;

    public static final int ic_wire = 0x7f070113;

    public static final int ic_wood = 0x7f070114;

    public static final int img_warp = 0x7f070115;

    public static final int img_warp_disabled = 0x7f070116;

    public static final int lvlup_bg = 0x7f070117;

    public static final int progressbar_level = 0x7f0701a0;

    public static final int selector_button_build = 0x7f0701a1;

    public static final int selector_button_collect = 0x7f0701a2;

    public static final int selector_button_collect_text = 0x7f0701a3;

    public static final int selector_button_primary = 0x7f0701a4;

    public static final int selector_button_upgrade = 0x7f0701a5;

    public static final int selector_button_upgrade_text = 0x7f0701a6;

    public static final int shape_bar_bottom = 0x7f0701a7;

    public static final int shape_bar_top = 0x7f0701a8;

    public static final int shape_button_inactive = 0x7f0701a9;

    public static final int shape_craft_cell = 0x7f0701aa;

    public static final int shape_craft_cell_selected = 0x7f0701ab;

    public static final int shape_inventory_cell_material = 0x7f0701ac;

    public static final int shape_inventory_cell_part = 0x7f0701ad;

    public static final int shape_inventory_cell_product = 0x7f0701ae;

    public static final int shape_inventory_cell_resource = 0x7f0701af;

    public static final int shape_progress_bg = 0x7f0701b0;

    public static final int shape_rb_blue = 0x7f0701b1;

    public static final int shape_rb_disabled = 0x7f0701b2;

    public static final int shape_rb_green = 0x7f0701b3;

    public static final int shape_rb_tasks = 0x7f0701b4;

    public static final int shape_rounded_dark = 0x7f0701b5;

    public static final int shape_rounded_lighter = 0x7f0701b6;

    public static final int shape_shadowed = 0x7f0701b7;

    public static final int shape_text = 0x7f0701b8;

    public static final int shape_text_panel = 0x7f0701b9;

    public static final int svg_researches = 0x7f0701ba;
  }

  public static final class font {
    private font() {}

    public static final int consolas = 0x7f080000;

    public static final int itim = 0x7f080001;

    public static final int krypton = 0x7f080002;
  }

  public static final class id {
    private id() {}

    public static final int arrow = 0x7f09005a;

    public static final int background_image = 0x7f090061;

    public static final int bar_bottom = 0x7f090062;

    public static final int bar_top = 0x7f090063;

    public static final int btn_exchange = 0x7f090073;

    public static final int btn_rating = 0x7f090074;

    public static final int btn_trade = 0x7f090075;

    public static final int btn_watchad = 0x7f090076;

    public static final int btn_watchad_text = 0x7f090077;

    public static final int build_machine = 0x7f090078;

    public static final int build_source = 0x7f090079;

    public static final int button_build = 0x7f09007b;

    public static final int button_close = 0x7f09007c;

    public static final int button_close_recipes = 0x7f09007d;

    public static final int button_close_select_count = 0x7f09007e;

    public static final int button_close_shop = 0x7f09007f;

    public static final int button_close_upgrade = 0x7f090080;

    public static final int button_create_user = 0x7f090081;

    public static final int button_decrease = 0x7f090082;

    public static final int button_exit = 0x7f090083;

    public static final int button_guide = 0x7f090084;

    public static final int button_increase = 0x7f090085;

    public static final int button_perform_gts = 0x7f090086;

    public static final int button_perform_stg = 0x7f090087;

    public static final int button_perform_upgrade = 0x7f090088;

    public static final int button_research = 0x7f090089;

    public static final int button_retry = 0x7f09008a;

    public static final int button_screen_craft = 0x7f09008b;

    public static final int button_screen_inventory = 0x7f09008c;

    public static final int button_screen_machines = 0x7f09008d;

    public static final int button_screen_research = 0x7f09008e;

    public static final int button_screen_resources = 0x7f09008f;

    public static final int button_update = 0x7f090090;

    public static final int capacity_change_layout = 0x7f090095;

    public static final int cell_frame = 0x7f090097;

    public static final int cells_container = 0x7f090098;

    public static final int cells_parent = 0x7f090099;

    public static final int claim_gift = 0x7f0900ab;

    public static final int claim_levelup_reward = 0x7f0900ac;

    public static final int close_exchange = 0x7f0900b2;

    public static final int close_guide = 0x7f0900b3;

    public static final int close_research = 0x7f0900b4;

    public static final int coins_panel = 0x7f0900b6;

    public static final int collect_button = 0x7f0900b8;

    public static final int complete_button = 0x7f0900b9;

    public static final int cost = 0x7f0900c4;

    public static final int cost_layout = 0x7f0900c5;

    public static final int cost_text = 0x7f0900c6;

    public static final int count = 0x7f0900c7;

    public static final int count_ready = 0x7f0900c8;

    public static final int crafing_grid = 0x7f0900ca;

    public static final int crafing_grid_3x3 = 0x7f0900cb;

    public static final int create_user_layout = 0x7f0900cc;

    public static final int daily_gift_count = 0x7f0900d1;

    public static final int daily_gift_item = 0x7f0900d2;

    public static final int daily_gift_panel = 0x7f0900d3;

    public static final int daily_gift_title = 0x7f0900d4;

    public static final int desc = 0x7f0900dd;

    public static final int description = 0x7f0900de;

    public static final int flying_root = 0x7f090128;

    public static final int frame = 0x7f09012b;

    public static final int freewarp = 0x7f09012c;

    public static final int gift_button = 0x7f090131;

    public static final int gold_text = 0x7f090132;

    public static final int guide_pager = 0x7f090139;

    public static final int guide_result = 0x7f09013a;

    public static final int guides_layout = 0x7f09013c;

    public static final int guides_recycler = 0x7f09013d;

    public static final int icon = 0x7f090144;

    public static final int icon_image = 0x7f090146;

    public static final int icon_img = 0x7f090147;

    public static final int icon_layout = 0x7f090149;

    public static final int imageView = 0x7f090151;

    public static final int image_crown = 0x7f090152;

    public static final int image_icon = 0x7f090153;

    public static final int inventory_grid = 0x7f09015d;

    public static final int inventory_recycler = 0x7f09015e;

    public static final int item_icon = 0x7f090162;

    public static final int item_icon1 = 0x7f090163;

    public static final int item_icon4 = 0x7f090164;

    public static final int item_icon5 = 0x7f090165;

    public static final int item_panel = 0x7f090166;

    public static final int items_layout = 0x7f090168;

    public static final int items_panel_1 = 0x7f090169;

    public static final int items_panel_2 = 0x7f09016a;

    public static final int layout_enter_count = 0x7f09016f;

    public static final int layout_exchange = 0x7f090170;

    public static final int layout_not_working = 0x7f090171;

    public static final int layout_pager = 0x7f090172;

    public static final int layout_select_recipe = 0x7f090173;

    public static final int level_change_layout = 0x7f090178;

    public static final int level_progress_bar = 0x7f090179;

    public static final int level_rewards = 0x7f09017a;

    public static final int level_text = 0x7f09017b;

    public static final int level_up_panel = 0x7f09017c;

    public static final int linearLayout = 0x7f090181;

    public static final int linearLayout2 = 0x7f090182;

    public static final int loading_indicator = 0x7f090186;

    public static final int lock_block = 0x7f090187;

    public static final int lock_icon = 0x7f090188;

    public static final int machine_icon = 0x7f090189;

    public static final int machines_layout = 0x7f09018a;

    public static final int machines_recycler = 0x7f09018b;

    public static final int network_error_panel = 0x7f0901ce;

    public static final int new_level_text = 0x7f0901d2;

    public static final int next_button = 0x7f0901d3;

    public static final int nickname_text = 0x7f0901d4;

    public static final int nothing_view = 0x7f0901db;

    public static final int open_crafts = 0x7f0901e2;

    public static final int pb_claim = 0x7f0901f0;

    public static final int pb_claim_wrapper = 0x7f0901f1;

    public static final int pb_level = 0x7f0901f2;

    public static final int pb_machine = 0x7f0901f3;

    public static final int pb_machine_wrapper = 0x7f0901f4;

    public static final int production_time = 0x7f0901fb;

    public static final int progress_bar_label = 0x7f0901fc;

    public static final int rank_text = 0x7f090200;

    public static final int recipe_button = 0x7f090205;

    public static final int recipes_recycler = 0x7f090206;

    public static final int recycler_rating = 0x7f090208;

    public static final int relativeLayout = 0x7f090209;

    public static final int research_cost = 0x7f09020a;

    public static final int research_panel = 0x7f09020b;

    public static final int research_view = 0x7f09020c;

    public static final int result_cell = 0x7f09020d;

    public static final int rewards_panel = 0x7f090210;

    public static final int right_frame = 0x7f090213;

    public static final int select_button = 0x7f09022e;

    public static final int shop_layout = 0x7f090234;

    public static final int shop_recycler = 0x7f090235;

    public static final int silver_text = 0x7f09023a;

    public static final int skip_button = 0x7f09023d;

    public static final int slider_gts = 0x7f090240;

    public static final int slider_stg = 0x7f090241;

    public static final int source_icon = 0x7f090246;

    public static final int sources_layout = 0x7f090247;

    public static final int sources_recycler = 0x7f090248;

    public static final int start_recipe_button = 0x7f09025e;

    public static final int task_title = 0x7f090276;

    public static final int tasks_button = 0x7f090277;

    public static final int tasks_layout = 0x7f090278;

    public static final int tasks_recycler = 0x7f090279;

    public static final int textView = 0x7f090285;

    public static final int textView2 = 0x7f090286;

    public static final int text_description = 0x7f090287;

    public static final int text_gts_gold = 0x7f090288;

    public static final int text_gts_silver = 0x7f090289;

    public static final int text_level = 0x7f09028d;

    public static final int text_loading = 0x7f09028e;

    public static final int text_nickname = 0x7f09028f;

    public static final int text_no_recipes = 0x7f090290;

    public static final int text_place = 0x7f090291;

    public static final int text_stg_gold = 0x7f090292;

    public static final int text_stg_silver = 0x7f090293;

    public static final int text_title = 0x7f090294;

    public static final int text_watch_ad = 0x7f090295;

    public static final int textc = 0x7f090296;

    public static final int textik = 0x7f090297;

    public static final int time_text = 0x7f09029f;

    public static final int timer = 0x7f0902a0;

    public static final int tiny_icon = 0x7f0902a3;

    public static final int tiny_text = 0x7f0902a4;

    public static final int title = 0x7f0902a5;

    public static final int title_view = 0x7f0902a8;

    public static final int unlocks = 0x7f0902ba;

    public static final int unlocks_layout = 0x7f0902bb;

    public static final int update_need_panel = 0x7f0902bd;

    public static final int upgrade_button = 0x7f0902be;

    public static final int upgrade_capacity_from = 0x7f0902bf;

    public static final int upgrade_capacity_to = 0x7f0902c0;

    public static final int upgrade_cost_layout = 0x7f0902c1;

    public static final int upgrade_layout = 0x7f0902c2;

    public static final int upgrade_level_from = 0x7f0902c3;

    public static final int upgrade_level_to = 0x7f0902c4;

    public static final int upgrade_title = 0x7f0902c5;

    public static final int warp_blocker = 0x7f0902d8;

    public static final int warp_button = 0x7f0902d9;

    public static final int warp_decrease = 0x7f0902da;

    public static final int warp_increase = 0x7f0902db;

    public static final int warp_spiral = 0x7f0902dc;

    public static final int warpani = 0x7f0902dd;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_blank = 0x7f0c001c;

    public static final int activity_game = 0x7f0c001d;

    public static final int activity_loading_screen = 0x7f0c001e;

    public static final int activity_profile = 0x7f0c001f;

    public static final int activity_rating = 0x7f0c0020;

    public static final int bar_bottom = 0x7f0c0021;

    public static final int bar_top = 0x7f0c0022;

    public static final int fragment_crafting = 0x7f0c0033;

    public static final int fragment_inventory = 0x7f0c0034;

    public static final int fragment_machines = 0x7f0c0035;

    public static final int fragment_research = 0x7f0c0036;

    public static final int fragment_sources = 0x7f0c0037;

    public static final int fragment_tasks = 0x7f0c0038;

    public static final int fragment_warp = 0x7f0c0039;

    public static final int pager_page1 = 0x7f0c0082;

    public static final int pager_page2 = 0x7f0c0083;

    public static final int pager_page3 = 0x7f0c0084;

    public static final int pager_page4 = 0x7f0c0085;

    public static final int pager_page5 = 0x7f0c0086;

    public static final int pager_page6 = 0x7f0c0087;

    public static final int view_craft_cell = 0x7f0c009c;

    public static final int view_craft_cell_small = 0x7f0c009d;

    public static final int view_craft_guide_2x2 = 0x7f0c009e;

    public static final int view_craft_guide_3x3 = 0x7f0c009f;

    public static final int view_craft_inventory_cell = 0x7f0c00a0;

    public static final int view_icon = 0x7f0c00a1;

    public static final int view_inventory_cell = 0x7f0c00a2;

    public static final int view_item_count = 0x7f0c00a3;

    public static final int view_item_count_l = 0x7f0c00a4;

    public static final int view_machine = 0x7f0c00a5;

    public static final int view_machine_shop = 0x7f0c00a6;

    public static final int view_padding_40dp = 0x7f0c00a7;

    public static final int view_rating_element = 0x7f0c00a8;

    public static final int view_recipe = 0x7f0c00a9;

    public static final int view_source = 0x7f0c00aa;

    public static final int view_source_shop = 0x7f0c00ab;

    public static final int view_task = 0x7f0c00ac;

    public static final int view_tinyfly = 0x7f0c00ad;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 0x7f0d0000;

    public static final int ic_launcher_foreground = 0x7f0d0001;

    public static final int ic_launcher_round = 0x7f0d0002;
  }

  public static final class raw {
    private raw() {}

    public static final int crafts = 0x7f0f0001;

    public static final int items = 0x7f0f0002;

    public static final int levels = 0x7f0f0003;

    public static final int machines = 0x7f0f0004;

    public static final int research = 0x7f0f0005;

    public static final int research_backup = 0x7f0f0006;

    public static final int research_layout = 0x7f0f0007;

    public static final int sf_background = 0x7f0f0009;

    public static final int sf_background2 = 0x7f0f000a;

    public static final int sf_book = 0x7f0f000b;

    public static final int sf_craft = 0x7f0f000c;

    public static final int sf_craft_grid = 0x7f0f000d;

    public static final int sf_levelup = 0x7f0f000e;

    public static final int sf_recipe_selected = 0x7f0f000f;

    public static final int sf_research = 0x7f0f0010;

    public static final int sf_research_locked = 0x7f0f0011;

    public static final int sf_reward = 0x7f0f0012;

    public static final int sf_tiny = 0x7f0f0013;

    public static final int sf_warp = 0x7f0f0014;

    public static final int sf_warp_cut = 0x7f0f0015;

    public static final int sources = 0x7f0f0016;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f10001c;

    public static final int button_add = 0x7f100020;

    public static final int inactive = 0x7f10003e;

    public static final int is_1 = 0x7f10003f;

    public static final int is_10 = 0x7f100040;

    public static final int is_11 = 0x7f100041;

    public static final int is_12 = 0x7f100042;

    public static final int is_13 = 0x7f100043;

    public static final int is_14 = 0x7f100044;

    public static final int is_2 = 0x7f100045;

    public static final int is_3 = 0x7f100046;

    public static final int is_4 = 0x7f100047;

    public static final int is_5 = 0x7f100048;

    public static final int is_6 = 0x7f100049;

    public static final int is_7 = 0x7f10004a;

    public static final int is_8 = 0x7f10004b;

    public static final int is_9 = 0x7f10004c;

    public static final int it_10_description = 0x7f10004d;

    public static final int it_10_title = 0x7f10004e;

    public static final int it_11_description = 0x7f10004f;

    public static final int it_11_title = 0x7f100050;

    public static final int it_12_description = 0x7f100051;

    public static final int it_12_title = 0x7f100052;

    public static final int it_13_description = 0x7f100053;

    public static final int it_13_title = 0x7f100054;

    public static final int it_14_description = 0x7f100055;

    public static final int it_14_title = 0x7f100056;

    public static final int it_15_description = 0x7f100057;

    public static final int it_15_title = 0x7f100058;

    public static final int it_16_description = 0x7f100059;

    public static final int it_16_title = 0x7f10005a;

    public static final int it_17_description = 0x7f10005b;

    public static final int it_17_title = 0x7f10005c;

    public static final int it_18_description = 0x7f10005d;

    public static final int it_18_title = 0x7f10005e;

    public static final int it_19_description = 0x7f10005f;

    public static final int it_19_title = 0x7f100060;

    public static final int it_1_description = 0x7f100061;

    public static final int it_1_title = 0x7f100062;

    public static final int it_20_description = 0x7f100063;

    public static final int it_20_title = 0x7f100064;

    public static final int it_21_description = 0x7f100065;

    public static final int it_21_title = 0x7f100066;

    public static final int it_22_description = 0x7f100067;

    public static final int it_22_title = 0x7f100068;

    public static final int it_23_description = 0x7f100069;

    public static final int it_23_title = 0x7f10006a;

    public static final int it_24_description = 0x7f10006b;

    public static final int it_24_title = 0x7f10006c;

    public static final int it_25_description = 0x7f10006d;

    public static final int it_25_title = 0x7f10006e;

    public static final int it_26_description = 0x7f10006f;

    public static final int it_26_title = 0x7f100070;

    public static final int it_27_description = 0x7f100071;

    public static final int it_27_title = 0x7f100072;

    public static final int it_28_description = 0x7f100073;

    public static final int it_28_title = 0x7f100074;

    public static final int it_29_description = 0x7f100075;

    public static final int it_29_title = 0x7f100076;

    public static final int it_2_description = 0x7f100077;

    public static final int it_2_title = 0x7f100078;

    public static final int it_30_description = 0x7f100079;

    public static final int it_30_title = 0x7f10007a;

    public static final int it_31_description = 0x7f10007b;

    public static final int it_31_title = 0x7f10007c;

    public static final int it_32_description = 0x7f10007d;

    public static final int it_32_title = 0x7f10007e;

    public static final int it_33_description = 0x7f10007f;

    public static final int it_33_title = 0x7f100080;

    public static final int it_34_description = 0x7f100081;

    public static final int it_34_title = 0x7f100082;

    public static final int it_35_description = 0x7f100083;

    public static final int it_35_title = 0x7f100084;

    public static final int it_36_description = 0x7f100085;

    public static final int it_36_title = 0x7f100086;

    public static final int it_37_description = 0x7f100087;

    public static final int it_37_title = 0x7f100088;

    public static final int it_38_description = 0x7f100089;

    public static final int it_38_title = 0x7f10008a;

    public static final int it_39_description = 0x7f10008b;

    public static final int it_39_title = 0x7f10008c;

    public static final int it_3_description = 0x7f10008d;

    public static final int it_3_title = 0x7f10008e;

    public static final int it_40_description = 0x7f10008f;

    public static final int it_40_title = 0x7f100090;

    public static final int it_41_description = 0x7f100091;

    public static final int it_41_title = 0x7f100092;

    public static final int it_42_description = 0x7f100093;

    public static final int it_42_title = 0x7f100094;

    public static final int it_43_description = 0x7f100095;

    public static final int it_43_title = 0x7f100096;

    public static final int it_44_description = 0x7f100097;

    public static final int it_44_title = 0x7f100098;

    public static final int it_45_description = 0x7f100099;

    public static final int it_45_title = 0x7f10009a;

    public static final int it_46_description = 0x7f10009b;

    public static final int it_46_title = 0x7f10009c;

    public static final int it_47_description = 0x7f10009d;

    public static final int it_47_title = 0x7f10009e;

    public static final int it_48_description = 0x7f10009f;

    public static final int it_48_title = 0x7f1000a0;

    public static final int it_49_description = 0x7f1000a1;

    public static final int it_49_title = 0x7f1000a2;

    public static final int it_4_description = 0x7f1000a3;

    public static final int it_4_title = 0x7f1000a4;

    public static final int it_50_description = 0x7f1000a5;

    public static final int it_50_title = 0x7f1000a6;

    public static final int it_51_description = 0x7f1000a7;

    public static final int it_51_title = 0x7f1000a8;

    public static final int it_52_description = 0x7f1000a9;

    public static final int it_52_title = 0x7f1000aa;

    public static final int it_53_description = 0x7f1000ab;

    public static final int it_53_title = 0x7f1000ac;

    public static final int it_54_description = 0x7f1000ad;

    public static final int it_54_title = 0x7f1000ae;

    public static final int it_55_description = 0x7f1000af;

    public static final int it_55_title = 0x7f1000b0;

    public static final int it_56_description = 0x7f1000b1;

    public static final int it_56_title = 0x7f1000b2;

    public static final int it_57_description = 0x7f1000b3;

    public static final int it_57_title = 0x7f1000b4;

    public static final int it_58_description = 0x7f1000b5;

    public static final int it_58_title = 0x7f1000b6;

    public static final int it_59_description = 0x7f1000b7;

    public static final int it_59_title = 0x7f1000b8;

    public static final int it_5_description = 0x7f1000b9;

    public static final int it_5_title = 0x7f1000ba;

    public static final int it_60_description = 0x7f1000bb;

    public static final int it_60_title = 0x7f1000bc;

    public static final int it_61_description = 0x7f1000bd;

    public static final int it_61_title = 0x7f1000be;

    public static final int it_62_description = 0x7f1000bf;

    public static final int it_62_title = 0x7f1000c0;

    public static final int it_63_description = 0x7f1000c1;

    public static final int it_63_title = 0x7f1000c2;

    public static final int it_64_description = 0x7f1000c3;

    public static final int it_64_title = 0x7f1000c4;

    public static final int it_65_description = 0x7f1000c5;

    public static final int it_65_title = 0x7f1000c6;

    public static final int it_66_description = 0x7f1000c7;

    public static final int it_66_title = 0x7f1000c8;

    public static final int it_67_description = 0x7f1000c9;

    public static final int it_67_title = 0x7f1000ca;

    public static final int it_68_description = 0x7f1000cb;

    public static final int it_68_title = 0x7f1000cc;

    public static final int it_69_description = 0x7f1000cd;

    public static final int it_69_title = 0x7f1000ce;

    public static final int it_6_description = 0x7f1000cf;

    public static final int it_6_title = 0x7f1000d0;

    public static final int it_70_description = 0x7f1000d1;

    public static final int it_70_title = 0x7f1000d2;

    public static final int it_71_description = 0x7f1000d3;

    public static final int it_71_title = 0x7f1000d4;

    public static final int it_72_description = 0x7f1000d5;

    public static final int it_72_title = 0x7f1000d6;

    public static final int it_73_description = 0x7f1000d7;

    public static final int it_73_title = 0x7f1000d8;

    public static final int it_74_description = 0x7f1000d9;

    public static final int it_74_title = 0x7f1000da;

    public static final int it_75_description = 0x7f1000db;

    public static final int it_75_title = 0x7f1000dc;

    public static final int it_76_description = 0x7f1000dd;

    public static final int it_76_title = 0x7f1000de;

    public static final int it_77_description = 0x7f1000df;

    public static final int it_77_title = 0x7f1000e0;

    public static final int it_78_description = 0x7f1000e1;

    public static final int it_78_title = 0x7f1000e2;

    public static final int it_79_description = 0x7f1000e3;

    public static final int it_79_title = 0x7f1000e4;

    public static final int it_7_description = 0x7f1000e5;

    public static final int it_7_title = 0x7f1000e6;

    public static final int it_80_description = 0x7f1000e7;

    public static final int it_80_title = 0x7f1000e8;

    public static final int it_81_description = 0x7f1000e9;

    public static final int it_81_title = 0x7f1000ea;

    public static final int it_82_description = 0x7f1000eb;

    public static final int it_82_title = 0x7f1000ec;

    public static final int it_83_description = 0x7f1000ed;

    public static final int it_83_title = 0x7f1000ee;

    public static final int it_8_description = 0x7f1000ef;

    public static final int it_8_title = 0x7f1000f0;

    public static final int it_9_description = 0x7f1000f1;

    public static final int it_9_title = 0x7f1000f2;

    public static final int mac_1 = 0x7f100104;

    public static final int mac_2 = 0x7f100105;

    public static final int mac_3 = 0x7f100106;

    public static final int mac_4 = 0x7f100107;

    public static final int mac_5 = 0x7f100108;

    public static final int mac_6 = 0x7f100109;

    public static final int mac_7 = 0x7f10010a;

    public static final int machine_timer_placeholder = 0x7f10010b;

    public static final int max_level = 0x7f100120;

    public static final int ready = 0x7f100166;

    public static final int rs_10_description = 0x7f100167;

    public static final int rs_10_title = 0x7f100168;

    public static final int rs_11_description = 0x7f100169;

    public static final int rs_11_title = 0x7f10016a;

    public static final int rs_12_description = 0x7f10016b;

    public static final int rs_12_title = 0x7f10016c;

    public static final int rs_13_description = 0x7f10016d;

    public static final int rs_13_title = 0x7f10016e;

    public static final int rs_14_description = 0x7f10016f;

    public static final int rs_14_title = 0x7f100170;

    public static final int rs_15_description = 0x7f100171;

    public static final int rs_15_title = 0x7f100172;

    public static final int rs_16_description = 0x7f100173;

    public static final int rs_16_title = 0x7f100174;

    public static final int rs_17_description = 0x7f100175;

    public static final int rs_17_title = 0x7f100176;

    public static final int rs_18_description = 0x7f100177;

    public static final int rs_18_title = 0x7f100178;

    public static final int rs_19_description = 0x7f100179;

    public static final int rs_19_title = 0x7f10017a;

    public static final int rs_1_description = 0x7f10017b;

    public static final int rs_1_title = 0x7f10017c;

    public static final int rs_20_description = 0x7f10017d;

    public static final int rs_20_title = 0x7f10017e;

    public static final int rs_21_description = 0x7f10017f;

    public static final int rs_21_title = 0x7f100180;

    public static final int rs_22_description = 0x7f100181;

    public static final int rs_22_title = 0x7f100182;

    public static final int rs_23_description = 0x7f100183;

    public static final int rs_23_title = 0x7f100184;

    public static final int rs_24_description = 0x7f100185;

    public static final int rs_24_title = 0x7f100186;

    public static final int rs_25_description = 0x7f100187;

    public static final int rs_25_title = 0x7f100188;

    public static final int rs_26_description = 0x7f100189;

    public static final int rs_26_title = 0x7f10018a;

    public static final int rs_27_description = 0x7f10018b;

    public static final int rs_27_title = 0x7f10018c;

    public static final int rs_28_description = 0x7f10018d;

    public static final int rs_28_title = 0x7f10018e;

    public static final int rs_29_description = 0x7f10018f;

    public static final int rs_29_title = 0x7f100190;

    public static final int rs_2_description = 0x7f100191;

    public static final int rs_2_title = 0x7f100192;

    public static final int rs_30_description = 0x7f100193;

    public static final int rs_30_title = 0x7f100194;

    public static final int rs_31_description = 0x7f100195;

    public static final int rs_31_title = 0x7f100196;

    public static final int rs_32_description = 0x7f100197;

    public static final int rs_32_title = 0x7f100198;

    public static final int rs_33_description = 0x7f100199;

    public static final int rs_33_title = 0x7f10019a;

    public static final int rs_34_description = 0x7f10019b;

    public static final int rs_34_title = 0x7f10019c;

    public static final int rs_35_description = 0x7f10019d;

    public static final int rs_35_title = 0x7f10019e;

    public static final int rs_36_description = 0x7f10019f;

    public static final int rs_36_title = 0x7f1001a0;

    public static final int rs_37_description = 0x7f1001a1;

    public static final int rs_37_title = 0x7f1001a2;

    public static final int rs_38_description = 0x7f1001a3;

    public static final int rs_38_title = 0x7f1001a4;

    public static final int rs_39_description = 0x7f1001a5;

    public static final int rs_39_title = 0x7f1001a6;

    public static final int rs_3_description = 0x7f1001a7;

    public static final int rs_3_title = 0x7f1001a8;

    public static final int rs_40_description = 0x7f1001a9;

    public static final int rs_40_title = 0x7f1001aa;

    public static final int rs_41_description = 0x7f1001ab;

    public static final int rs_41_title = 0x7f1001ac;

    public static final int rs_42_description = 0x7f1001ad;

    public static final int rs_42_title = 0x7f1001ae;

    public static final int rs_43_description = 0x7f1001af;

    public static final int rs_43_title = 0x7f1001b0;

    public static final int rs_44_description = 0x7f1001b1;

    public static final int rs_44_title = 0x7f1001b2;

    public static final int rs_45_description = 0x7f1001b3;

    public static final int rs_45_title = 0x7f1001b4;

    public static final int rs_46_description = 0x7f1001b5;

    public static final int rs_46_title = 0x7f1001b6;

    public static final int rs_47_description = 0x7f1001b7;

    public static final int rs_47_title = 0x7f1001b8;

    public static final int rs_48_description = 0x7f1001b9;

    public static final int rs_48_title = 0x7f1001ba;

    public static final int rs_49_description = 0x7f1001bb;

    public static final int rs_49_title = 0x7f1001bc;

    public static final int rs_4_description = 0x7f1001bd;

    public static final int rs_4_title = 0x7f1001be;

    public static final int rs_50_description = 0x7f1001bf;

    public static final int rs_50_title = 0x7f1001c0;

    public static final int rs_51_description = 0x7f1001c1;

    public static final int rs_51_title = 0x7f1001c2;

    public static final int rs_52_description = 0x7f1001c3;

    public static final int rs_52_title = 0x7f1001c4;

    public static final int rs_53_description = 0x7f1001c5;

    public static final int rs_53_title = 0x7f1001c6;

    public static final int rs_54_description = 0x7f1001c7;

    public static final int rs_54_title = 0x7f1001c8;

    public static final int rs_55_description = 0x7f1001c9;

    public static final int rs_55_title = 0x7f1001ca;

    public static final int rs_56_description = 0x7f1001cb;

    public static final int rs_56_title = 0x7f1001cc;

    public static final int rs_57_description = 0x7f1001cd;

    public static final int rs_57_title = 0x7f1001ce;

    public static final int rs_58_description = 0x7f1001cf;

    public static final int rs_58_title = 0x7f1001d0;

    public static final int rs_59_description = 0x7f1001d1;

    public static final int rs_59_title = 0x7f1001d2;

    public static final int rs_5_description = 0x7f1001d3;

    public static final int rs_5_title = 0x7f1001d4;

    public static final int rs_60_description = 0x7f1001d5;

    public static final int rs_60_title = 0x7f1001d6;

    public static final int rs_6_description = 0x7f1001d7;

    public static final int rs_6_title = 0x7f1001d8;

    public static final int rs_7_description = 0x7f1001d9;

    public static final int rs_7_title = 0x7f1001da;

    public static final int rs_8_description = 0x7f1001db;

    public static final int rs_8_title = 0x7f1001dc;

    public static final int rs_9_description = 0x7f1001dd;

    public static final int rs_9_title = 0x7f1001de;

    public static final int time_format_minutes = 0x7f1001e1;

    public static final int time_format_seconds = 0x7f1001e2;

    public static final int time_format_seconds_minutes = 0x7f1001e3;

    public static final int title_inventory = 0x7f1001e4;

    public static final int title_machine_placeholder = 0x7f1001e5;

    public static final int title_resources = 0x7f1001e6;

    public static final int title_source_placeholder = 0x7f1001e7;
  }

  public static final class style {
    private style() {}

    public static final int BottomBar = 0x7f11010d;

    public static final int BottomBarIcon = 0x7f11010e;

    public static final int CoinText = 0x7f110112;

    public static final int StartScreenText = 0x7f11018e;

    public static final int Theme_RareItems = 0x7f110278;

    public static final int Theme_RareItems_Base = 0x7f110279;

    public static final int TopBar = 0x7f1102de;
  }

  public static final class xml {
    private xml() {}

    public static final int backup_rules = 0x7f130000;

    public static final int data_extraction_rules = 0x7f130001;

    public static final int network_security_config = 0x7f130002;
  }
}
