// Stand-in for ADQ's QuestModel: one delivery contract on the board.
package com.ladderstar.adq;

import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;

public class QuestModel {
    private final UUID questId;
    private final String name;
    private final String description;
    private final BlockPos startingPos;
    private final BlockPos endingPos;
    private final String weightClass;
    private final double actualWeight;
    private final List<String> rewards;
    private UUID acceptedBy;
    private UUID cargoEntityId;
    private boolean completed;
    private int originalBlockCount;
    private long creationTime;
    private String schematicName;

    public QuestModel(UUID questId, String name, String description, BlockPos startingPos, BlockPos endingPos,
                      String weightClass, double actualWeight, List<String> rewards) {
        this.questId = questId;
        this.name = name;
        this.description = description;
        this.startingPos = startingPos;
        this.endingPos = endingPos;
        this.weightClass = weightClass;
        this.actualWeight = actualWeight;
        this.rewards = rewards;
    }

    public UUID getQuestId() { return questId; }
    public String getName() { return name; }
    public BlockPos getStartingPos() { return startingPos; }
    public BlockPos getEndingPos() { return endingPos; }
    public double getActualWeight() { return actualWeight; }
    public List<String> getRewards() { return rewards; }
    public UUID getAcceptedBy() { return acceptedBy; }
    public void setAcceptedBy(UUID acceptedBy) { this.acceptedBy = acceptedBy; }
    public UUID getCargoEntityId() { return cargoEntityId; }
    public void setCargoEntityId(UUID cargoEntityId) { this.cargoEntityId = cargoEntityId; }
    public boolean isCompleted() { return completed; }
    public void setCompleted(boolean completed) { this.completed = completed; }
    public int getOriginalBlockCount() { return originalBlockCount; }
    public void setOriginalBlockCount(int originalBlockCount) { this.originalBlockCount = originalBlockCount; }
    public void setCreationTime(long creationTime) { this.creationTime = creationTime; }
    public String getSchematicName() { return schematicName; }
    public void setSchematicName(String schematicName) { this.schematicName = schematicName; }
}
