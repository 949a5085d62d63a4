/*
 * A Swing tool for building a team of up to Team.MAX_TEAMSIZE Pokemon and writing it as CSV to a
 * path given on the command line. main parses the path, loads a CoreRegistry and lays out two
 * columns. The left column holds the controls and one button per team slot. The right column is
 * rebuilt for whichever slot is clicked, with editors for species, level, IVs, EVs and four moves.
 * Each slot's choices live in a PokemonData and a four-flag move array keyed by its button, and
 * these are shared by all listeners. Save is enabled only when at least one slot has a species and
 * each such slot has a move; pressing it writes a header plus one row per filled slot.
 */
package edu.bu.pas.pokemon;

import edu.bu.pas.pokemon.core.CoreRegistry;
import edu.bu.pas.pokemon.core.Team;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;

import net.sourceforge.argparse4j.ArgumentParsers;
import net.sourceforge.argparse4j.inf.ArgumentParser;
import net.sourceforge.argparse4j.inf.Namespace;

public class TeamCreator {

    /**
     * Column order here must match the row built in the save listener: dex index, level, four
     * moves, six IVs, six EVs, with each stat group in Hp, Atk, Def, Spd, SpAtk, SpDef order.
     */
    private static final String HEADER = "dexIdx,level,move1,move2,move3,move4,hpIV,atkIV,defIV,spdIV,spatkIV,spdefIV,hpEV,atkEV,defEV,spdEV,spatkEV,spdefEV";
    /**
     * Per-slot edit state keyed by the slot's button; filled once per button in createFirstColumn
     * and mutated in place by the second-column listeners, so every lookup must use one of those
     * buttons.
     */
    private static final Map<JButton, PokemonData> buttonDataMap = new HashMap<>();
    /**
     * Four flags per slot, one per move box, set true when that box holds something other than
     * "null"; hasMove reads them to decide whether the slot counts as having a move.
     */
    private static final Map<JButton, Boolean[]> pokemonHasMoveMap = new HashMap<>();
    /**
     * Assigned in main before the frame is shown; every species, move-set and base-stat lookup
     * goes through it, so it must be set before any slot is edited.
     */
    private static CoreRegistry registry;
    /**
     * Created disabled in createFirstColumn; checkSaveButtonState toggles it and its colour after
     * species or move changes.
     */
    private static JButton saveTeamButton;
    /**
     * Slots in display order; the save listener walks this array, so rows are written in the same
     * top-to-bottom order as the buttons.
     */
    private static JButton[] pokemonButtons = new JButton[Team.MAX_TEAMSIZE];

    /**
     * Mutable holder of one slot's choices. The getters hand out the internal arrays themselves,
     * and the slider listeners write values straight into them, so changes made through a returned
     * array are the stored values.
     */
    private static class PokemonData {
        private String selectedSpecies;
        private int level;
        private int[] ivValues;
        private int[] evValues;
        private String[] moves;

        public PokemonData(String selectedSpecies, int level, int[] ivValues, int[] evValues, String[] moves) {
            this.selectedSpecies = selectedSpecies;
            this.level = level;
            this.ivValues = ivValues;
            this.evValues = evValues;
            this.moves = moves;
        }

        // Getters and setters
        public String getSelectedSpecies() { return selectedSpecies; }
        public void setSelectedSpecies(String species) { this.selectedSpecies = species; }
        public int getLevel() { return level; }
        public void setLevel(int level) { this.level = level; }
        public int[] getIvValues() { return ivValues; }
        public void setIvValues(int[] ivValues) { this.ivValues = ivValues; }
        public int[] getEvValues() { return evValues; }
        public void setEvValues(int[] evValues) { this.evValues = evValues; }
        public String[] getMoves() { return moves; }
        /**
         * Writes into the shared moves array; the index must be 0 to 3.
         */
        public void setMove(int index, String move) { this.moves[index] = move; }
    }

    /**
     * Returns true when any of the slot's four flags is set, so {false,true,false,false} gives
     * true. The button must be a slot button registered in createFirstColumn, since its flag array
     * is read without a null check.
     */
    public static boolean hasMove(JButton b) {
        Boolean b_arr[] = pokemonHasMoveMap.get(b);
        for(Boolean b_ : b_arr) {
            if(b_) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the left column: a controls strip holding the save button, then one button per slot.
     * Each slot button gets a fresh PokemonData and flag array, and clicking it rebuilds
     * secondColumn for that slot and highlights it. teamFpath is captured by the save listener and
     * used only when Save is pressed.
     */
    public static void createFirstColumn(JPanel firstColumn, JPanel secondColumn, String teamFpath) {
        firstColumn.setLayout(new GridBagLayout());
        GridBagConstraints second_c = new GridBagConstraints();

        JPanel top = new JPanel();
        top.setBorder(BorderFactory.createTitledBorder("Controls"));
        top.setLayout(new GridLayout(1, 2));

        JButton fileBrowserButton = new JButton("File Browser");
        saveTeamButton = new JButton("Save Team");
        // Stays disabled until checkSaveButtonState finds at least one slot with a species and a
        // move.
        saveTeamButton.setEnabled(false);
        saveTeamButton.setBackground(Color.GRAY);

        top.add(fileBrowserButton);
        top.add(saveTeamButton);

        second_c.gridx = 0;
        second_c.gridy = 0;
        second_c.weightx = 0.2;
        second_c.weighty = 0.2;
        second_c.fill = GridBagConstraints.BOTH;
        firstColumn.add(top, second_c);

        JPanel bot = new JPanel();
        bot.setLayout(new GridLayout(Team.MAX_TEAMSIZE, 1));  // one row per JButton
        bot.setBorder(BorderFactory.createTitledBorder("Pokemon"));

        for (int i = 0; i < Team.MAX_TEAMSIZE; i++) {
            // The label "null" marks an empty slot; checkSaveButtonState relies on this text, and
            // the species box listener replaces it with the chosen species name.
            JButton button = new JButton("null");
            button.addActionListener(e -> updateSecondColumn(secondColumn, button));
            button.addActionListener(e -> highlightButton(button, bot));
            // Initialize data for each button
            buttonDataMap.put(button, new PokemonData(null, 1, new int[6], new int[6], new String[4]));
            pokemonHasMoveMap.put(button, new Boolean[]{false, false, false, false});
            pokemonButtons[i] = button;
            bot.add(button);
        }

        second_c.gridx = 0;
        second_c.gridy = 1;
        // REMAINDER lets the slot list take the rest of the grid below the controls, and the
        // larger weights give it most of the extra space.
        second_c.gridwidth = GridBagConstraints.REMAINDER;
        second_c.gridheight = GridBagConstraints.REMAINDER;
        second_c.fill = GridBagConstraints.BOTH;
        second_c.weightx = 0.8;
        second_c.weighty = 0.8;
        firstColumn.add(bot, second_c);

        // Overwrites the file with the header and one row per slot whose species is set, writing
        // empty move entries as the text "null". Any IOException prints the path and stack trace
        // and ends the process with status 2.
        saveTeamButton.addActionListener((ActionEvent e) -> {
            try {
                FileWriter writer = new FileWriter(new File(teamFpath));
                writer.write(HEADER + "\n");
                for(JButton button : pokemonButtons) {
                    PokemonData data = buttonDataMap.get(button);
                    // Slots never given a species are skipped, so a team with three chosen slots
                    // yields three data rows.
                    if(data.getSelectedSpecies() != null) {
                        int dexIdx = getDexIdx(data.getSelectedSpecies());
                        int level = data.getLevel();
                        String move1 = data.getMoves()[0] == null ? "null" : data.getMoves()[0];
                        String move2 = data.getMoves()[1] == null ? "null" : data.getMoves()[1];
                        String move3 = data.getMoves()[2] == null ? "null" : data.getMoves()[2];
                        String move4 = data.getMoves()[3] == null ? "null" : data.getMoves()[3];
                        int hpIV = data.getIvValues()[0];
                        int atkIV = data.getIvValues()[1];
                        int defIV = data.getIvValues()[2];
                        int spdIV = data.getIvValues()[3];
                        int spatkIV = data.getIvValues()[4];
                        int spdefIV = data.getIvValues()[5];
                        int hpEV = data.getEvValues()[0];
                        int atkEV = data.getEvValues()[1];
                        int defEV = data.getEvValues()[2];
                        int spdEV = data.getEvValues()[3];
                        int spatkEV = data.getEvValues()[4];
                        int spdefEV = data.getEvValues()[5];

                        String row = dexIdx + "," + level + "," + move1 + "," + move2 + "," + move3 + "," + move4 + "," +
                                    hpIV + "," + atkIV + "," + defIV + "," + spdIV + "," + spatkIV + "," + spdefIV + "," +
                                    hpEV + "," + atkEV + "," + defEV + "," + spdEV + "," + spatkEV + "," + spdefEV;
                        writer.write(row + "\n");
                    }
                }
                writer.flush();
                writer.close();
            } catch (IOException ex) {
                System.err.println("[ERROR]: error when writing to " + teamFpath);
                ex.printStackTrace();
                System.exit(2);
            }
        });
    }

    /**
     * Linear search of the registry's names, turned into a 1-based index: a match at position 0
     * returns 1, and no match returns -1. Callers subtract 1 again when indexing the registry.
     */
    private static int getDexIdx(String species) {
        for(int i = 0; i < registry.getNumPokemon(); ++i) {
            if(registry.getPokemonData(i).getFirst().equals(species)) {
                return i + 1;  // Dex indices start from 1
            }
        }
        return -1;
    }

    /**
     * Rebuilds the four move boxes for the slot's species so that no move can be chosen in two
     * boxes. Each box offers the species move set minus every move picked in any box, plus "null"
     * and its own current move. Example: a move set {A,B,C} with picks [A,null,null,null] gives
     * box 1 {A,B,C,null} and the others {B,C,null}. Nothing happens while the species is null.
     */
    private static void updateMoveSetDropdown(PokemonData data, List<JComboBox<String> > moveBoxes) {
        if(data.getSelectedSpecies() != null) {
            int dexIdx = getDexIdx(data.getSelectedSpecies());
            // An unknown species name ends the process with status 1 rather than indexing the
            // registry with -1.
            if(dexIdx == -1) {
                System.err.println("[ERROR]: could not find dexIdx for pokemon=" + data.getSelectedSpecies());
                System.exit(1);
            }
            Set<String> moveSet = registry.getMoveSet(dexIdx - 1);
            // Moves this species cannot learn, kept from an earlier species, are cleared; the move
            // boxes' listeners then clear their has-move flags.
            for(int i = 0; i < 4; ++i) {
                if(!moveSet.contains(data.getMoves()[i])) {
                    data.setMove(i, null);
                }
            }
            final String[] currentMoves = data.getMoves();
    
            // Create a copy of the move set and remove current moves from it
            Set<String> availableMovesTotal = new HashSet<String>();
            // Only non-null picks are collected; these are the moves removed from every box's
            // options below.
            for(String currentMove_ : currentMoves) {
                if(currentMove_ != null) {
                    availableMovesTotal.add(currentMove_);
                }
            }
            List<Set<String> > outs = new ArrayList<Set<String> >(4);

            for(int i = 0; i < 4; ++i) {
                Set<String> out_ = new HashSet<String>(moveSet);
                out_.removeAll(availableMovesTotal);
                out_.add("null");
                if(data.getMoves()[i] != null) {
                    out_.add(data.getMoves()[i]);
                }
                outs.add(out_);
            }
    
            for(int i = 0; i < 4; ++i) {
                final JComboBox<String> moveBox_ = moveBoxes.get(i);
                Set<String> out_ = outs.get(i);
                // The options come from a HashSet, so their order in the box is not fixed and
                // "null" can appear anywhere in the list.
                moveBox_.setModel(new DefaultComboBoxModel<>(out_.toArray(new String[out_.size()])));

                // A box with no move selects the "null" entry, which every box's options contain.
                if(data.getMoves()[i] == null) {
                    moveBox_.setSelectedItem("null");
                } else {
                    moveBox_.setSelectedItem(data.getMoves()[i]);
                }
            }
        }
    }

    /**
     * Computes one displayed stat from the species' base stat, the slot's IV and EV, and its
     * level; it returns 0 while no species is chosen. The base stat comes from the registry
     * entry's fourth element, indexed in Hp, Atk, Def, Spd, SpAtk, SpDef order, and stat must be
     * one of those six names. Example with base 100, IV 15, EV 65535 and level 50:
     * ceil(sqrt(65535)) is 256, divided by 4 is 64, so (230 + 64) * 50 / 100.0 gives 147. That
     * becomes 152 for a non-Hp stat or 207 for Hp.
     */
    public static int calculateCurrentStatValue(PokemonData data, String stat) {
        if(data.getSelectedSpecies() == null) {
            return 0;
        }
        int statIdx = Arrays.asList(new String[]{"Hp", "Atk", "Def", "Spd", "SpAtk", "SpDef"}).indexOf(stat);
        int dexIdx = getDexIdx(data.getSelectedSpecies());
        Integer baseStats[] = registry.getPokemonData(dexIdx - 1).getFourth();
        int[] ivValues = data.getIvValues();
        int[] evValues = data.getEvValues();
        int baseStat = baseStats[statIdx];
        int iv = ivValues[statIdx];
        int ev = evValues[statIdx];
        int level = data.getLevel();
        // The inner cast drops the fraction of the EV term, so EVs of 9 or less add nothing, while
        // 10 already adds 1 because ceil(sqrt(10)) is 4.
        int value = (int)(((baseStat + iv)*2 + (int)(Math.ceil(Math.sqrt(ev))/4)) * level/100.0);
        // Hp gets the level plus 10 on top; the other stats get a flat 5.
        if(stat.equals("Hp")) {
            value += level + 10;
        } else {
            value += 5;
        }
        return value;
    }

    /**
     * Replaces everything in the right column with editors for the clicked slot. The widgets'
     * listeners close over this slot's PokemonData and button, so edits go straight into that
     * slot's stored state. The stat labels are refreshed by the slider, level and species
     * listeners.
     */
    private static void updateSecondColumn(JPanel secondColumn, JButton button) {
        // Clear previous components
        final String[] stats = {"Hp", "Atk", "Def", "Spd", "SpAtk", "SpDef"};
        secondColumn.removeAll();
        final PokemonData data = buttonDataMap.get(button);

        for(int i = 0; i < stats.length; ++i) {
            // New slots start with zero IVs and EVs, which is below the sliders' minimum of 1.
            // JSlider rejects an initial value outside its range, so out-of-range values are reset
            // to 1 first.
            if(data.getIvValues()[i] < 1 || data.getIvValues()[i] > 15) {
                data.getIvValues()[i] = 1;
            }
            if(data.getEvValues()[i] < 1 || data.getEvValues()[i] > 65535) {
                data.getEvValues()[i] = 1;
            }
        }

        // Initialize secondary dropdown window with data
        JPanel first_row = new JPanel();

        JPanel row_0_col_0 = new JPanel();
        row_0_col_0.add(new JLabel("Pokemon Species"));
        String[] species = new String[registry.getNumPokemon()];
        for(int i = 0; i < registry.getNumPokemon(); ++i) {
            species[i] = registry.getPokemonData(i).getFirst();
        }
        JComboBox<String> box = new JComboBox<String>(species);
        // A fresh slot has a null species, which leaves the box without a selection; its listener
        // is attached later, so this does not fire a species change.
        box.setSelectedItem(data.getSelectedSpecies());
        row_0_col_0.add(box);

        JPanel row_0_col_1 = new JPanel();
        row_0_col_1.add(new JLabel("Pokemon Level"));
        JSpinner levelSpinner = new JSpinner(new SpinnerNumberModel(50, 1, 100, 1));
        // The stored level overrides the model's default of 50, so a new slot shows 1.
        levelSpinner.setValue(data.getLevel());
        row_0_col_1.add(levelSpinner);

        first_row.setLayout(new GridLayout(1, 2));
        first_row.add(row_0_col_0);
        first_row.add(row_0_col_1);

        secondColumn.add(first_row);

        JPanel second_row = new JPanel();
        second_row.setLayout(new GridLayout(1, stats.length));
        // Kept so listeners can update each stat's value label in place instead of rebuilding the
        // panel.
        JLabel[] statLabels = new JLabel[stats.length];
        for(int i = 0; i < stats.length; ++i) {
            JPanel jp = new JPanel();
            String stat = stats[i];
            int value = calculateCurrentStatValue(data, stat);
            JLabel label = new JLabel(stat);
            JLabel valueLabel = new JLabel("" + value);
            statLabels[i] = valueLabel;
            jp.add(label);
            jp.add(valueLabel);
            second_row.add(jp);
        }

        secondColumn.add(second_row);

        JPanel third_row = new JPanel();
        third_row.setBorder(BorderFactory.createTitledBorder("IVs"));
        third_row.setLayout(new GridLayout(stats.length, 2));
        for(int i = 0; i < stats.length; ++i) {
            third_row.add(new JLabel(stats[i]));
            JSlider slider = new JSlider(1, 15, data.getIvValues()[i]);
            slider.setPaintLabels(true);  // Display labels for major ticks
            slider.setPaintTicks(true);   // Display ticks
            slider.setMajorTickSpacing(2); // Major tick every 2 units
            slider.setMinorTickSpacing(1); // Minor tick every unit
            final int I = i;
            // Writes the new IV into the slot's array and recomputes only the matching stat label;
            // paintImmediately redraws it synchronously while the slider is dragged.
            slider.addChangeListener(e -> {
                data.getIvValues()[I] = slider.getValue();
                statLabels[I].setText("" + calculateCurrentStatValue(data, stats[I]));
                statLabels[I].paintImmediately(statLabels[I].getVisibleRect());
            });
            third_row.add(slider);
        }

        secondColumn.add(third_row);


        JPanel fourth_row = new JPanel();
        fourth_row.setBorder(BorderFactory.createTitledBorder("EVs"));
        fourth_row.setLayout(new GridLayout(stats.length, 2));
        for(int i = 0; i < stats.length; ++i) {
            fourth_row.add(new JLabel(stats[i]));
            // EVs range from 1 to 65535, matching the reset applied above.
            JSlider slider = new JSlider(1, 65535, data.getEvValues()[i]);
            slider.setPaintLabels(true);  // Display labels for major ticks
            slider.setPaintTicks(true);   // Display ticks
            slider.setMajorTickSpacing(10000); // Major tick every 10000 units
            slider.setMinorTickSpacing(1000);   // Minor tick every 1000 units
            final int I = i;
            slider.addChangeListener(e -> {
                data.getEvValues()[I] = slider.getValue();
                statLabels[I].setText("" + calculateCurrentStatValue(data, stats[I]));
                statLabels[I].paintImmediately(statLabels[I].getVisibleRect());
            });
            fourth_row.add(slider);
        }

        secondColumn.add(fourth_row);

        JPanel moves = new JPanel();
        moves.setLayout(new GridLayout(2, 2));
        String[] noMoveOptions = new String[]{"null"};
        List<JComboBox<String> > moveBoxes = new ArrayList<JComboBox<String> >(4);
        for(int i = 0; i < 4; ++i) {
            JPanel jp = new JPanel();
            jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
            String moveName = "Move " + (i + 1);
            JLabel label = new JLabel(moveName);
            // Each box starts with only "null"; updateMoveSetDropdown replaces the models with the
            // real options.
            JComboBox<String> extraDropdown = new JComboBox<String>(noMoveOptions);
            moveBoxes.add(extraDropdown);

            jp.add(label);
            jp.add(extraDropdown);

            moves.add(jp);
        }

        // Runs before the listeners are attached, so filling the boxes for an existing slot does
        // not write back into the slot or recurse.
        updateMoveSetDropdown(data, moveBoxes);

        for(int i = 0; i < 4; ++i) {
            final JComboBox<String> moveBox_ = moveBoxes.get(i);
            final int I = i;
            // A selection stores the move and sets this box's has-move flag. It then rebuilds all
            // four boxes so the new pick disappears from the others, and re-evaluates whether Save
            // may be enabled.
            moveBoxes.get(i).addActionListener(e -> {
                data.setMove(I, (String) moveBox_.getSelectedItem());
                pokemonHasMoveMap.get(button)[I] = !((String) moveBox_.getSelectedItem()).equals("null");
                updateMoveSetDropdown(data, moveBoxes);
                checkSaveButtonState(saveTeamButton);
            });
        }
        // The level affects every stat, so all six labels are recomputed.
        levelSpinner.addChangeListener(e -> {
            data.setLevel((Integer) levelSpinner.getValue());
            for(int i = 0; i < stats.length; ++i) {
                final int I = i;
                statLabels[I].setText("" + calculateCurrentStatValue(data, stats[I]));
                statLabels[I].paintImmediately(statLabels[I].getVisibleRect());
            }
        });

        // Add listener to update the second column when the first dropdown changes
        box.addActionListener(e -> {
            // The button text doubles as the slot's filled marker for checkSaveButtonState, so it
            // is set along with the species before the move boxes are filtered for the new
            // species.
            data.setSelectedSpecies((String) box.getSelectedItem());
            button.setText((String) box.getSelectedItem());
            updateMoveSetDropdown(data, moveBoxes);
            for(int i = 0; i < stats.length; ++i) {
                final int I = i;
                statLabels[I].setText("" + calculateCurrentStatValue(data, stats[I]));
                statLabels[I].paintImmediately(statLabels[I].getVisibleRect());
            }
            checkSaveButtonState(saveTeamButton);
        });

        secondColumn.add(moves);
        // revalidate and repaint are needed after removeAll and adding new children, so the column
        // lays out and shows the new widgets.
        secondColumn.revalidate();
        secondColumn.repaint();
    }

    /**
     * Marks the chosen slot yellow and restores the look-and-feel's default background on every
     * other button in the panel.
     */
    private static void highlightButton(JButton selectedButton, JPanel bot) {
        for (Component comp : bot.getComponents()) {
            if (comp instanceof JButton) {
                JButton btn = (JButton) comp;
                if (btn.equals(selectedButton)) {
                    btn.setBackground(Color.YELLOW);
                } else {
                    btn.setBackground(UIManager.getColor("Button.background"));
                }
            }
        }
    }

    /**
     * Enables Save only when at least one slot's button text is not "null" and every such slot has
     * a move flag set. Example: two named slots, one with a move and one without, leave Save
     * disabled and gray; giving the second a move turns Save on and green.
     */
    private static void checkSaveButtonState(JButton saveButton) {
        boolean moves = true;
        int ct = 0;
        for (JButton button : buttonDataMap.keySet()) {
            if (!button.getText().equals("null")) {
                ct++;
                moves = moves && hasMove(button);
            }
        }
        boolean allFilled = moves && (ct > 0);
        saveButton.setEnabled(allFilled);
        if(allFilled) {
            saveButton.setBackground(Color.GREEN);
        } else {
            saveButton.setBackground(Color.GRAY);
        }
    }

    /**
     * Takes one required positional path argument, and argparse4j exits on a parse error. It then
     * builds the registry and the two-column window. An IOException while building the registry is
     * printed and the window is not shown.
     */
    public static void main(String[] args) {
        ArgumentParser parser = ArgumentParsers.newFor("Main").build().defaultHelp(true).description("Play a game of 1vs1 Pokemon");
        parser.addArgument("filePath").type(String.class).help("The path to write the team to (including the filname)");
        Namespace opts = parser.parseArgsOrFail(args);
        String filePath = (String)opts.get("filePath");

        try {
            registry = new CoreRegistry();
            JFrame frame = new JFrame("Team Creator");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

            JPanel mainPanel = new JPanel(new GridLayout(1, 2));

            JPanel firstColumn = new JPanel();
            JPanel secondColumn = new JPanel();
            // BoxLayout stacks the right column's rows vertically in the order updateSecondColumn
            // adds them.
            secondColumn.setLayout(new BoxLayout(secondColumn, BoxLayout.Y_AXIS));

            // Set up the initial UI components
            createFirstColumn(firstColumn, secondColumn, filePath);

            mainPanel.add(firstColumn);
            mainPanel.add(secondColumn);

            frame.add(mainPanel);
            frame.pack();
            // Calling setSize after pack overrides the packed size with a fixed 1200 by 800
            // window.
            frame.setSize(1200, 800);
            frame.setVisible(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
