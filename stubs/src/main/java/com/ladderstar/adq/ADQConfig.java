// Stand-in for ADQ's config: the settings the tweaks mod reads, in ADQ's own config file.
package com.ladderstar.adq;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ADQConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.IntValue MIN_DISTANCE;
    public static final ModConfigSpec.IntValue MAX_DISTANCE;
    public static final ModConfigSpec.IntValue MAX_ACTIVE_QUESTS;
    public static final ModConfigSpec.IntValue MIN_START_DISTANCE;
    public static final ModConfigSpec.EnumValue<QuestLocationMode> QUEST_LOCATION_MODE;
    public static final ModConfigSpec.DoubleValue REWARD_REDUCTION_SCALE;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.push("quests");
        MIN_DISTANCE = b.comment("Shortest delivery route, in blocks.").defineInRange("min_distance", 100, 0, 100000);
        MAX_DISTANCE = b.comment("Longest delivery route, in blocks.").defineInRange("max_distance", 1000, 1, 100000);
        MAX_ACTIVE_QUESTS = b.comment("Most contracts on the board at once.").defineInRange("max_active_quests", 10, 1, 100);
        MIN_START_DISTANCE = b.comment("Least distance of a pickup from the search centre.").defineInRange("min_start_distance", 50, 0, 100000);
        QUEST_LOCATION_MODE = b.comment("RANDOM, VILLAGE or STRUCTURE endpoints.").defineEnum("quest_location_mode", QuestLocationMode.RANDOM);
        REWARD_REDUCTION_SCALE = b.comment("How much lost cargo reduces the reward (0 = not at all).").defineInRange("reward_reduction_scale", 1.0, 0.0, 1.0);
        b.pop();
        SPEC = b.build();
    }

    public enum QuestLocationMode { RANDOM, VILLAGE, STRUCTURE }
}
