/**
 * Runs the drill's pass and fail checks as a state machine held in AppContext.drillState. It reads
 * its limits from script variables and, once an outcome is found, sends the script interpreter to
 * a success or failure label. It does nothing unless the course mode is nonzero and the current
 * script has finished. Every branch that ends the drill sets state 4 before entering its label, so
 * later calls return at once.
 */
public final class DrillChecker {
   private static int chkClear = 0;
   private static int needChain = 0;
   private static int needTurn = 0;
   private static int enableVanish = 0;
   private static int enableStock = 0;

   /**
    * drillState 0 reads the parameters once. States 1 and 2 run the checks, 3 waits for success,
    * and 4 stops.
    */
   public static void runDrillCheck() {
      if (AppContext.courseState.mode != 0) {
         ScriptInterpreter script = AppContext.scriptInterpreter;
         if (script.scriptFinished) {
            if (AppContext.drillState == 0) {
               // Read the drill parameters once.
               chkClear = AppContext.scriptInterpreter.resolveValue("chk_clear");
               needChain = AppContext.scriptInterpreter.resolveValue("need_chain");
               needTurn = AppContext.scriptInterpreter.resolveValue("need_turn");
               enableVanish = AppContext.scriptInterpreter.resolveValue("enable_vanishchk");
               enableStock = AppContext.scriptInterpreter.resolveValue("enable_stockchk");
               AppContext.drillState = 1;
            }

            // State 0 falls into this switch as state 1 in the same call, so the first checks run
            // on the tick the parameters are read.
            switch(AppContext.drillState) {
            case 1:
               // State 1 only breaks out to the shared checks below, which move it to state 2.
               break;
            case 2:
               // With chk_clear 1, reaching need_turn turns while chain_count is still below
               // need_chain fails with drill_com_fail3 only when enable_stockchk is 1; otherwise
               // the shared checks run.
               if (chkClear == 1) {
                  if (AppContext.scriptInterpreter.resolveValue("now_turn") >= needTurn && AppContext.scriptInterpreter.resolveValue("chain_count") < needChain && enableStock == 1) {
                     AppContext.drillState = 4;
                     AppContext.scriptInterpreter.enterLabel("drill_com_fail3");
                     return;
                  }
                  break;
               }

               // Without chk_clear 1, reaching need_chain chains is a win; state 3 then waits for
               // LinkHelper.isModeSet to return 1 before entering drill_com_succeed.
               if (AppContext.scriptInterpreter.resolveValue("chain_count") >= needChain) {
                  AppContext.drillState = 3;
                  return;
               }
               break;
            case 3:
               if (LinkHelper.isModeSet() == 1) {
                  AppContext.drillState = 4;
                  AppContext.scriptInterpreter.enterLabel("drill_com_succeed");
               }

               return;
            default:
               return;
            }

            AppContext.drillState = 2;
            int deadFlag = LinkHelper.isSpawnBlocked();
            // chk_dead is written before it is tested, so the script sees each tick's blocked
            // flag.
            AppContext.scriptInterpreter.assignVariable("chk_dead", deadFlag, false);
            if (deadFlag != 0) {
               AppContext.drillState = 4;
               AppContext.scriptInterpreter.enterLabel("drill_com_fail2");
               return;
            }

            // shadow_flg above 1 fails only when chk_clear is 0: 10 gives drill_com_fail2, and any
            // other value gives drill_com_fail1.
            if (chkClear == 0 && AppContext.scriptInterpreter.resolveValue("shadow_flg") > 1) {
               if (AppContext.scriptInterpreter.resolveValue("shadow_flg") == 10) {
                  AppContext.drillState = 4;
                  AppContext.scriptInterpreter.enterLabel("drill_com_fail2");
                  return;
               }

               AppContext.drillState = 4;
               AppContext.scriptInterpreter.enterLabel("drill_com_fail1");
               return;
            }

            // For a chk_clear drill still short of need_chain, wait_flg 1 fails when
            // enable_vanishchk is 1 and is otherwise reset to 0 so the checks repeat; in all other
            // cases it moves to state 3.
            if (AppContext.scriptInterpreter.resolveValue("wait_flg") == 1) {
               boolean proceed = true;
               if (chkClear == 1 && AppContext.scriptInterpreter.resolveValue("chain_count") < needChain) {
                  if (enableVanish == 1) {
                     AppContext.drillState = 4;
                     AppContext.scriptInterpreter.enterLabel("drill_com_fail2");
                     return;
                  }

                  proceed = false;
                  AppContext.scriptInterpreter.assignVariable("wait_flg", 0, false);
               }

               if (proceed) {
                  AppContext.drillState = 3;
                  return;
               }
            }
         }
      }

   }
}
