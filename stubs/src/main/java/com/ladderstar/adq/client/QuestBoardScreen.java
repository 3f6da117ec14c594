// Stand-in for ADQ's client quest board screen: two contract slots a page; no drawing, the slot
// texts of the shown page are kept.
package com.ladderstar.adq.client;

import com.ladderstar.adq.QuestGenerator;
import com.ladderstar.adq.QuestModel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QuestBoardScreen {
    public static final List<QuestBoardScreen> OPEN = new CopyOnWriteArrayList<>();
    public int page;
    public int pageCount;
    public int slotsPerPage;
    public final List<String> slotTexts = new ArrayList<>();

    public QuestBoardScreen() {
        OPEN.add(this);
        refreshWidgets();
    }

    public void refreshWidgets() {
        pageCount = Math.max(1, (int) Math.ceil(QuestGenerator.getAvailableQuests().size() / 2.0));
        slotsPerPage = 2;
        page = Math.min(page, pageCount - 1);
        renderWindow();
    }

    public void renderWindow() {
        List<QuestModel> quests = QuestGenerator.getAvailableQuests();
        slotTexts.clear();
        for (int slot = 0; slot < 2; slot++) {
            int index = page * 2 + slot;
            if (index < quests.size()) slotTexts.add(quests.get(index).getName());
        }
    }

    public void nextPage() {
        page = Math.min(page + 1, pageCount - 1);
        renderWindow();
    }

    public void onClose() { OPEN.remove(this); }
}
