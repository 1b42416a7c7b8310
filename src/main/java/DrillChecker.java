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
      if (Globals.courseState.mode != 0) {
         ScriptInterpreter script = Globals.scriptInterpreter;
         if (script.scriptFinished) {
            if (Globals.drillState == 0) {
               // Read the drill parameters once.
               chkClear = Globals.scriptInterpreter.resolveValue("chk_clear");
               needChain = Globals.scriptInterpreter.resolveValue("need_chain");
               needTurn = Globals.scriptInterpreter.resolveValue("need_turn");
               enableVanish = Globals.scriptInterpreter.resolveValue("enable_vanishchk");
               enableStock = Globals.scriptInterpreter.resolveValue("enable_stockchk");
               Globals.drillState = 1;
            }

            // State 1 goes straight to the checks, and state 2 tests the chain goals first.
            switch(Globals.drillState) {
            case 1:
               break;
            case 2:
               if (chkClear == 1) {
                  // With chk_clear 1, stock failure needs the turn count reached, the chain still
                  // short, and the stock check on.
                  if (Globals.scriptInterpreter.resolveValue("now_turn") >= needTurn && Globals.scriptInterpreter.resolveValue("chain_count") < needChain && enableStock == 1) {
                     Globals.drillState = 4;
                     Globals.scriptInterpreter.enterLabel("drill_com_fail3");
                     return;
                  }
                  break;
               }

               // With chk_clear 0, reaching need_chain skips the checks below and waits in state
               // 3.
               if (Globals.scriptInterpreter.resolveValue("chain_count") >= needChain) {
                  Globals.drillState = 3;
                  return;
               }
               break;
            case 3:
               if (LinkHelper.isModeSet() == 1) {
                  Globals.drillState = 4;
                  Globals.scriptInterpreter.enterLabel("drill_com_succeed");
               }

               return;
            default:
               return;
            }

            Globals.drillState = 2;
            int deadFlag = LinkHelper.isSpawnBlocked();
            // chk_dead is written back to the script before it decides the outcome.
            Globals.scriptInterpreter.assignVariable("chk_dead", deadFlag, false);
            if (deadFlag != 0) {
               Globals.drillState = 4;
               Globals.scriptInterpreter.enterLabel("drill_com_fail2");
               return;
            }

            // Only without chk_clear: shadow_flg 10 is fail2, and any other value above 1 is
            // fail1.
            if (chkClear == 0 && Globals.scriptInterpreter.resolveValue("shadow_flg") > 1) {
               if (Globals.scriptInterpreter.resolveValue("shadow_flg") == 10) {
                  Globals.drillState = 4;
                  Globals.scriptInterpreter.enterLabel("drill_com_fail2");
                  return;
               }

               Globals.drillState = 4;
               Globals.scriptInterpreter.enterLabel("drill_com_fail1");
               return;
            }

            if (Globals.scriptInterpreter.resolveValue("wait_flg") == 1) {
               boolean proceed = true;
               // A short chain either fails, when the vanish check is on, or clears wait_flg and
               // stays in state 2.
               if (chkClear == 1 && Globals.scriptInterpreter.resolveValue("chain_count") < needChain) {
                  if (enableVanish == 1) {
                     Globals.drillState = 4;
                     Globals.scriptInterpreter.enterLabel("drill_com_fail2");
                     return;
                  }

                  proceed = false;
                  Globals.scriptInterpreter.assignVariable("wait_flg", 0, false);
               }

               if (proceed) {
                  Globals.drillState = 3;
                  return;
               }
            }
         }
      }

   }
}
