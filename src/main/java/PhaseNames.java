/**
 * Twelve phase name strings in a fixed order, with index 0 being "main".
 */
public final class PhaseNames {
    public static final String[] PHASE_NAMES = new String[]{"main", "phase_player_init", "phase_puyo_main", "phase_fall_start", "phase_landing", "phase_chain_start", "phase_chain_end", "phase_fever_start", "phase_fever_fall_tane", "phase_fever_chain_start", "phase_fever_chain_end", "phase_fever_end"};
}
