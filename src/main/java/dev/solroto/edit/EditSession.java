/*
 * Holds the single editor state: a name and lore lines as RichText, an undo and a redo stack of
 * snapshots, and the color detections for the current contents. Each public mutator calls pushUndo
 * before changing anything, which stores a snapshot of copy() results and empties redo; undo and
 * redo swap the current state with the top of the opposite stack. init fills the state once from
 * ModConfig, and saveToConfig writes it back as MiniMessage strings. Every mutator here leaves at
 * least one lore line, adding an empty one when the list would otherwise be empty.
 */
package dev.solroto.edit;

import dev.solroto.ModConfig;
import dev.solroto.text.GradientDetector;
import dev.solroto.text.MiniMessage;
import dev.solroto.text.RichText;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/** Editor state: name + lore lines, each a styleable RichText, with undo history. */
public final class EditSession {

    /**
     * One shared instance, reached through get(); the constructor is private.
     */
    private static final EditSession INSTANCE = new EditSession();
    /**
     * At most 60 undo snapshots are kept; pushing a 61st drops the oldest from the tail.
     */
    private static final int UNDO_LIMIT = 60;

    // Caps on values restored from the config, so a hand-edited config.json can't
    // load an arbitrarily large editor.
    private static final int MAX_SAVED_LINES = 80;
    private static final int MAX_SAVED_CHARS = 4096;

    private RichText name = RichText.empty();
    private final List<RichText> lore = new ArrayList<>();

    /**
     * Both stacks keep the newest snapshot at the head, since push adds there.
     */
    private final Deque<Snapshot> undo = new ArrayDeque<>();
    private final Deque<Snapshot> redo = new ArrayDeque<>();

    /** Color detections for the current contents. */
    private final List<GradientDetector.Detection> detections = new ArrayList<>();

    private boolean loaded;

    private EditSession() {}

    public static EditSession get() {
        return INSTANCE;
    }

    public void init() {
        // Only the first call loads from config; later calls return at once, so edits made since
        // then are not overwritten.
        if (loaded) return;
        loaded = true;
        ModConfig c = ModConfig.get();
        String savedName = c.savedName == null ? "" : c.savedName;
        // Cap hand-edited / impossibly large values.
        if (savedName.length() > MAX_SAVED_CHARS) savedName = savedName.substring(0, MAX_SAVED_CHARS);
        name = savedName.isBlank() ? RichText.empty() : MiniMessage.parse(savedName);
        lore.clear();
        int n = 0;
        for (String s : c.savedLore) {
            // n is compared before it is incremented, so the 81st entry breaks out and at most 80
            // lines load.
            if (n++ >= MAX_SAVED_LINES) break;
            String line = s == null ? "" : s;
            if (line.length() > MAX_SAVED_CHARS) line = line.substring(0, MAX_SAVED_CHARS);
            lore.add(MiniMessage.parse(line));
        }
        if (lore.isEmpty()) lore.add(RichText.empty());
    }

    public RichText name() { return name; }

    /**
     * Returns the live list, not a copy; changes made through it push no undo step.
     */
    public List<RichText> lore() { return lore; }

    public int lineCount() { return lore.size(); }

    public RichText line(int i) {
        // An out-of-range index gives null instead of throwing.
        return i >= 0 && i < lore.size() ? lore.get(i) : null;
    }

    public void addLine() {
        pushUndo();
        lore.add(RichText.empty());
    }

    /** Append an already-built line — one undo step. */
    public void addLine(RichText line) {
        pushUndo();
        lore.add(line);
    }

    public void removeLine(int i) {
        if (i < 0 || i >= lore.size()) return;
        pushUndo();
        lore.remove(i);
        if (lore.isEmpty()) lore.add(RichText.empty());
    }

    /**
     * dir is added to i: moving index 2 with dir -1 gives j = 1, so the line is removed and
     * reinserted at 1. If either index is out of range, nothing changes and no undo step is
     * pushed.
     */
    public void moveLine(int i, int dir) {
        int j = i + dir;
        if (i < 0 || i >= lore.size() || j < 0 || j >= lore.size()) return;
        pushUndo();
        RichText line = lore.remove(i);
        lore.add(j, line);
    }

    public void clearAll() {
        pushUndo();
        name = RichText.empty();
        lore.clear();
        lore.add(RichText.empty());
    }

    public void setName(RichText value) {
        pushUndo();
        this.name = value;
    }

    public void setLine(int i, RichText value) {
        if (i < 0 || i >= lore.size()) return;
        pushUndo();
        lore.set(i, value);
    }

    /** Replace the whole editor — name + the exact lore lines — as one undo step. */
    public void loadFrom(RichText newName, List<RichText> newLore) {
        pushUndo();
        this.name = newName == null ? RichText.empty() : newName;
        lore.clear();
        if (newLore != null) lore.addAll(newLore);
        if (lore.isEmpty()) lore.add(RichText.empty());
    }

    public List<GradientDetector.Detection> detections() {
        return detections;
    }

    public void setDetections(List<GradientDetector.Detection> found) {
        detections.clear();
        if (found != null) detections.addAll(found);
    }

    // ── undo / redo ──────────────────────────────────────────────────────────

    private record Snapshot(RichText name, List<RichText> lore) {}

    /** Call before any mutation. */
    public void pushUndo() {
        // Stores the copy() results of the name and each line rather than the live objects.
        undo.push(new Snapshot(name.copy(), copyLore()));
        while (undo.size() > UNDO_LIMIT) undo.removeLast();
        // A new edit makes any undone states unreachable, so redo is emptied.
        redo.clear();
    }

    public boolean canUndo() {
        return !undo.isEmpty();
    }

    public boolean canRedo() {
        return !redo.isEmpty();
    }

    public void undo() {
        if (undo.isEmpty()) return;
        // The current state goes onto redo before restoring, so redo can return to it.
        redo.push(new Snapshot(name.copy(), copyLore()));
        restore(undo.pop());
    }

    public void redo() {
        if (redo.isEmpty()) return;
        // Pushes directly instead of through pushUndo, so the remaining redo history is kept.
        undo.push(new Snapshot(name.copy(), copyLore()));
        restore(redo.pop());
    }

    private void restore(Snapshot s) {
        // Takes copy() of the snapshot's contents instead of using the snapshot's own objects.
        name = s.name().copy();
        lore.clear();
        for (RichText l : s.lore()) lore.add(l.copy());
        if (lore.isEmpty()) lore.add(RichText.empty());
    }

    private List<RichText> copyLore() {
        List<RichText> copy = new ArrayList<>(lore.size());
        for (RichText l : lore) copy.add(l.copy());
        return copy;
    }

    // ── persistence ──────────────────────────────────────────────────────────

    public void saveToConfig() {
        ModConfig c = ModConfig.get();
        c.savedName = MiniMessage.write(name);
        c.savedLore = new ArrayList<>();
        for (RichText l : lore) c.savedLore.add(MiniMessage.write(l));
        // Marks the config dirty rather than writing it here.
        c.markDirty();
    }
}
