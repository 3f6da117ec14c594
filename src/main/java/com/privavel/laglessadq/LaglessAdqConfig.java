/*
 * Declares the mod's common config spec. Every tunable is a static handle built once in the static
 * initializer, all under one "generation" section, and other classes read the current value
 * through get(). defineInRange bounds and defineEnum constants limit what each key accepts, and
 * the builder comment set just before each define becomes that key's description in the file. The
 * three nested enums supply the allowed values for the enum keys.
 */
package com.privavel.laglessadq;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class LaglessAdqConfig {
    /**
     * The built spec that the mod constructor registers as the COMMON config.
     */
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue NEVER_GENERATE_CHUNKS;
    public static final ModConfigSpec.BooleanValue REQUIRE_ALREADY_GENERATED;
    public static final ModConfigSpec.IntValue WORK_BUDGET_PER_TICK;
    public static final ModConfigSpec.IntValue CANDIDATE_LIMIT;
    public static final ModConfigSpec.IntValue TIMEOUT_TICKS;
    public static final ModConfigSpec.IntValue COOLDOWN_TICKS;
    public static final ModConfigSpec.IntValue MAX_QUEUED_REQUESTS;
    public static final ModConfigSpec.BooleanValue CACHE_ENDPOINTS;
    public static final ModConfigSpec.IntValue CACHE_LIMIT;
    public static final ModConfigSpec.EnumValue<SearchOrigin> SEARCH_ORIGIN;
    public static final ModConfigSpec.EnumValue<RouteScope> ROUTE_SCOPE;
    public static final ModConfigSpec.BooleanValue NOTIFY_REQUESTING_PLAYER;
    public static final ModConfigSpec.IntValue CARGO_SPAWN_TRIGGER_DISTANCE;
    public static final ModConfigSpec.IntValue OBJECTIVE_PARTICLE_RADIUS;
    public static final ModConfigSpec.IntValue DELIVERY_TURN_IN_RADIUS;
    public static final ModConfigSpec.IntValue NEARBY_PLAYER_RADIUS;
    public static final ModConfigSpec.BooleanValue CARGO_PVP;
    public static final ModConfigSpec.BooleanValue NOTIFY_CARGO_DESTRUCTION;
    public static final ModConfigSpec.BooleanValue ENABLE_COMPASS_COMMAND;
    public static final ModConfigSpec.IntValue COMPASS_COMMAND_INTERVAL_TICKS;
    public static final ModConfigSpec.IntValue OBJECTIVE_BOSSBAR_RADIUS;
    public static final ModConfigSpec.BooleanValue FORCE_CARGO_PROTECTION;
    public static final ModConfigSpec.BooleanValue REQUIRE_DRY_LAND;
    public static final ModConfigSpec.BooleanValue SKY_ISLAND_MODE;
    public static final ModConfigSpec.IntValue SKY_ISLAND_SUPPORT_RADIUS;
    public static final ModConfigSpec.BooleanValue GENERATE_TWO_DIRECTIONAL_QUESTS;
    public static final ModConfigSpec.BooleanValue ENABLE_FTB_QUESTS_INTEGRATION;
    public static final ModConfigSpec.ConfigValue<String> FTB_UNLOCK_TAG;
    public static final ModConfigSpec.ConfigValue<String> SPECIAL_TEMPLATE_PREFIX;
    public static final ModConfigSpec.BooleanValue USE_PREGENERATED_STRUCTURE_SEARCH;
    public static final ModConfigSpec.IntValue STRUCTURE_SEARCH_ATTEMPTS;
    public static final ModConfigSpec.EnumValue<FailureBehavior> FAILURE_BEHAVIOR;

    static {
        // Each comment call applies to the next define, so a comment and its define must stay
        // paired in order.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // push opens the "generation" section and pop closes it, so every key defined between them
        // lives inside that section; a define placed after pop would land at the top level.
        b.comment("Hard safety limits. Defaults favor a responsive server over guaranteed quest creation.").push("generation");
        NEVER_GENERATE_CHUNKS = b.comment("Never allow quest searches to generate terrain.").define("never_generate_chunks", true);
        REQUIRE_ALREADY_GENERATED = b.comment("Only accept chunks that Minecraft reports as already generated.").define("require_already_generated", true);
        // At the defaults, checking all 256 candidates at 4 per tick takes 64 ticks, well inside
        // the 200-tick timeout; a candidate limit above budget times timeout (800 at the defaults)
        // can let the timeout come first.
        WORK_BUDGET_PER_TICK = b.comment("Maximum candidate checks performed by one queued request per server tick.").defineInRange("work_budget_per_tick", 4, 1, 128);
        CANDIDATE_LIMIT = b.comment("Maximum candidates checked before the request fails safely.").defineInRange("candidate_limit", 256, 1, 100000);
        // At 20 ticks per second, the default 200 is 10 seconds and the maximum 72000 is one hour.
        TIMEOUT_TICKS = b.comment("Maximum lifetime of a generation request, in ticks.").defineInRange("timeout_ticks", 200, 1, 72000);
        // The default 1200 ticks is 60 seconds; the maximum 1728000 is 24 hours, and 0 turns the
        // cooldown off.
        COOLDOWN_TICKS = b.comment("Cooldown for automatic, native, and integration generation requests. Manual /adq_tweaks generate bypasses this cooldown.").defineInRange("cooldown_ticks", 1200, 0, 1728000);
        // 0 is within range; with the default of 1, only one request can wait at a time.
        MAX_QUEUED_REQUESTS = b.comment("Requests beyond this queue size are rejected immediately.").defineInRange("max_queued_requests", 1, 0, 64);
        CACHE_ENDPOINTS = b.comment("Reuse endpoints proven safe by earlier searches.").define("cache_endpoints", true);
        // Counted per dimension; 0 is allowed.
        CACHE_LIMIT = b.comment("Maximum cached endpoints per dimension.").defineInRange("cache_limit", 2048, 0, 100000);
        SEARCH_ORIGIN = b.comment("CENTER: ADQ supplied center. NEAREST_PLAYER: closest online player. SPAWN: level spawn.").defineEnum("search_origin", SearchOrigin.CENTER);
        ROUTE_SCOPE = b.comment("SINGLE_PLAYER searches around the requester/anchor. ALL_PLAYERS combines every player's loaded area. SPAWN searches loaded spawn chunks.").defineEnum("route_scope", RouteScope.SINGLE_PLAYER);
        NOTIFY_REQUESTING_PLAYER = b.comment("Tell the requesting player when generation safely skips instead of creating a quest.").define("notify_requesting_player", true);
        // The minimum equals the default of 16, so the value can only be raised.
        CARGO_SPAWN_TRIGGER_DISTANCE = b.comment("Distance at which accepted cargo spawns; 16 blocks keeps pickup activation predictable.").defineInRange("cargo_spawn_trigger_distance", 16, 16, 2048);
        OBJECTIVE_PARTICLE_RADIUS = b.comment("Horizontal radius in which the ADQ objective pillar and particles are visible.").defineInRange("objective_particle_radius", 512, 64, 2048);
        DELIVERY_TURN_IN_RADIUS = b.comment("Horizontal distance in blocks allowed when turning in cargo.").defineInRange("delivery_turn_in_radius", 16, 4, 128);
        // Far wider than the other radii: up to 20000 blocks, against 2048 or less for the rest.
        NEARBY_PLAYER_RADIUS = b.comment("Radius used to identify eligible players around cargo and scanner routes; defaults to 300 blocks.").defineInRange("nearby_player_radius", 300, 16, 20000);
        CARGO_PVP = b.comment("If true, eligible players who destroy cargo can receive proportional rewards. Defaults off.").define("cargo_pvp", false);
        NOTIFY_CARGO_DESTRUCTION = b.comment("Send chat notices when cargo destruction changes a contract.").define("notify_cargo_destruction", true);
        ENABLE_COMPASS_COMMAND = b.comment("Allow the periodic compass/status reminder command for active contracts.").define("enable_compass_command", true);
        // The default 600 ticks is 30 seconds.
        COMPASS_COMMAND_INTERVAL_TICKS = b.comment("Interval for optional compass/status reminders (20 ticks = 1 second).").defineInRange("compass_command_interval_ticks", 600, 20, 72000);
        OBJECTIVE_BOSSBAR_RADIUS = b.comment("Horizontal radius in which players see the active cargo contract boss bar.").defineInRange("objective_bossbar_radius", 40, 8, 512);
        FORCE_CARGO_PROTECTION = b.comment("Protect active cargo from breaking, placement, explosions, and mob griefing using Sable sublevel identity.").define("force_cargo_protection", true);
        REQUIRE_DRY_LAND = b.comment("Reject route endpoints whose loaded surface contains fluid.").define("require_dry_land", true);
        SKY_ISLAND_MODE = b.comment("Prefer broad, solid island surfaces and reject candidates with void/jagged support. Special templates may be marked with the configured prefix.").define("sky_island_mode", false);
        SKY_ISLAND_SUPPORT_RADIUS = b.comment("Radius checked for solid support in sky-island mode.").defineInRange("sky_island_support_radius", 4, 1, 16);
        // A single boolean turns on the pair of routes, one toward world spawn and one away from
        // it.
        GENERATE_TWO_DIRECTIONAL_QUESTS = b.comment("Generate a pair of contracts: one route toward world spawn and one route farther from world spawn. Requires room on the ADQ board.").define("generate_two_directional_quests", false);
        ENABLE_FTB_QUESTS_INTEGRATION = b.comment("Enable optional FTB Quests completion integration. Requires FTB Quests at runtime.").define("enable_ftb_quests_integration", false);
        // A plain define with no validator, so any string is accepted as the tag.
        FTB_UNLOCK_TAG = b.comment("FTB Quests task tag that unlocks special ADQ templates.").define("ftb_unlock_tag", "adq_special_unlock");
        // Also unvalidated; it is matched as a name prefix, as the description says.
        SPECIAL_TEMPLATE_PREFIX = b.comment("Template name prefix hidden until an FTB unlock is completed.").define("special_template_prefix", "[special]");
        USE_PREGENERATED_STRUCTURE_SEARCH = b.comment("Use the persisted-NBT structure scanner. It never loads or generates endpoint chunks.").define("use_pregenerated_structure_search", true);
        STRUCTURE_SEARCH_ATTEMPTS = b.comment("Maximum start/end structure lookup attempts per request.").defineInRange("structure_search_attempts", 6, 1, 20);
        // Two choices, SKIP and RETRY_LATER, with SKIP as the default.
        FAILURE_BEHAVIOR = b.comment("SKIP: make no quest. RETRY_LATER: queue one retry after cooldown.").defineEnum("failure_behavior", FailureBehavior.SKIP);
        b.pop();
        // build must follow pop; SPEC is final, so the static block is the only place it can be
        // assigned.
        SPEC = b.build();
    }
    /**
     * Only static handles live here, so the class is never instantiated.
     */
    private LaglessAdqConfig() {}
    /**
     * defineEnum stores the constant name in the file, so renaming a constant changes which values
     * existing config files may hold.
     */
    public enum SearchOrigin { CENTER, NEAREST_PLAYER, SPAWN }
    public enum RouteScope { SINGLE_PLAYER, ALL_PLAYERS, SPAWN }

    public enum FailureBehavior { SKIP, RETRY_LATER }
}
