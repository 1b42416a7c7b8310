/**
 * Maps each script command name to a numeric code through two parallel arrays of 168 entries,
 * where the name at index i pairs with COMMAND_CODES[i]. The static block fills both arrays in
 * local variables and assigns the final fields only at the end. Entries 0 to 22 carry codes from 0
 * to 21, and entries 23 to 167 carry codes from 1000 to 1145. Codes do not follow index order in
 * runs, so a code cannot be derived from a name's index by one offset.
 */
public final class ScriptCommands {    
    /**
     * Case is significant here: "Wait" at index 167 and "wait" at index 8 are separate entries,
     * with codes 1145 and 8.
     */
    public static final String[] COMMAND_NAMES;
    /**
     * Parallel to COMMAND_NAMES: entry i is the code for the name at the same index, so both
     * arrays must keep length 168 and the same order.
     */
    public static final int[] COMMAND_CODES;
    
    static {
        // Index order here defines the pairing with command_CODES below; inserting or moving a
        // name shifts every later pairing unless the code array moves with it.
        final String[] command_NAMES = new String[168];
        command_NAMES[0] = "if";
        command_NAMES[1] = "else";
        command_NAMES[2] = "endif";
        command_NAMES[3] = "while";
        command_NAMES[4] = "break";
        command_NAMES[5] = "loop";
        command_NAMES[6] = "switch";
        command_NAMES[7] = "endcase";
        command_NAMES[8] = "wait";
        command_NAMES[9] = "return";
        command_NAMES[10] = "int";
        command_NAMES[11] = "float";
        command_NAMES[12] = "string";
        command_NAMES[13] = "set";
        command_NAMES[14] = "call";
        command_NAMES[15] = ";";
        command_NAMES[16] = "//";
        command_NAMES[17] = "/*";
        // add, dec, mul and div at indices 18 to 21 take codes 15 to 18, three below their index.
        command_NAMES[18] = "add";
        command_NAMES[19] = "dec";
        command_NAMES[20] = "mul";
        command_NAMES[21] = "div";
        // createthread at index 22 is the last entry below 1000, with code 21.
        command_NAMES[22] = "createthread";
        // From here on every name carries a code of 1000 or more.
        command_NAMES[23] = "SetRandomSeed";
        command_NAMES[24] = "SetBGM";
        command_NAMES[25] = "SetStartEff";
        command_NAMES[26] = "SetInfoMsg";
        command_NAMES[27] = "GetQuestionNo";
        command_NAMES[28] = "ExitTutorial";
        command_NAMES[29] = "StopChainExe";
        command_NAMES[30] = "WaitStopChain";
        command_NAMES[31] = "FadeOut";
        command_NAMES[32] = "FadeIn";
        command_NAMES[33] = "RestoreNextPuyo";
        command_NAMES[34] = "ResetState";
        command_NAMES[35] = "SetInitModeFirst";
        command_NAMES[36] = "SetInitModeTsu";
        command_NAMES[37] = "SetInitModeHenshin";
        command_NAMES[38] = "SetInitModeNazo";
        command_NAMES[39] = "SetAllClearFever";
        command_NAMES[40] = "SetAllClearTsu";
        command_NAMES[41] = "SetSousai";
        command_NAMES[42] = "SetBarrier";
        command_NAMES[43] = "SetFever";
        command_NAMES[44] = "SetClassic";
        command_NAMES[45] = "SetFeverCount";
        command_NAMES[46] = "SetRate";
        command_NAMES[47] = "SetFeverHosei";
        command_NAMES[48] = "SetRensaShibari";
        command_NAMES[49] = "SetMargin";
        command_NAMES[50] = "SetCharactor";
        command_NAMES[51] = "SetFallLevel";
        command_NAMES[52] = "SetColors";
        command_NAMES[53] = "SetPuyoColors";
        command_NAMES[54] = "SetPuyoPattern";
        command_NAMES[55] = "SetField";
        command_NAMES[56] = "SetFieldEx";
        command_NAMES[57] = "SetShadow";
        command_NAMES[58] = "SetShadowOff";
        command_NAMES[59] = "FallField";
        command_NAMES[60] = "SetFallField";
        command_NAMES[61] = "SetFallFieldEx";
        command_NAMES[62] = "WaitFallField";
        command_NAMES[63] = "SetTanePattern";
        command_NAMES[64] = "SetKeyMask";
        command_NAMES[65] = "SetTutoreal";
        command_NAMES[66] = "NextTurn";
        command_NAMES[67] = "SetClearIf";
        command_NAMES[68] = "SetFailIf";
        command_NAMES[69] = "ChkFail";
        command_NAMES[70] = "SetKeyStatus";
        command_NAMES[71] = "SetActiveTextFile";
        command_NAMES[72] = "SetActiveTextFileRel";
        command_NAMES[73] = "SetText";
        command_NAMES[74] = "WaitText";
        command_NAMES[75] = "ClearText";
        command_NAMES[76] = "SetCharaAnime";
        command_NAMES[77] = "FallOjama";
        command_NAMES[78] = "SetOjamaTime";
        command_NAMES[79] = "SetOjamaCount";
        command_NAMES[80] = "SetArrow";
        command_NAMES[81] = "SetArrowEx";
        command_NAMES[82] = "SetArrowNextPuyo";
        command_NAMES[83] = "ClearArrow";
        command_NAMES[84] = "ChangeItem";
        command_NAMES[85] = "ChangeItemExam";
        command_NAMES[86] = "SetItemDisp";
        command_NAMES[87] = "SetShadowFailCursol";
        command_NAMES[88] = "SetFieldBlink";
        command_NAMES[89] = "ClearFieldBlink";
        command_NAMES[90] = "ResetFieldBlink";
        command_NAMES[91] = "BeginFieldBlink";
        command_NAMES[92] = "EndFieldBlink";
        command_NAMES[93] = "SeedDispel";
        command_NAMES[94] = "SetKeyL";
        command_NAMES[95] = "SetKeyR";
        command_NAMES[96] = "SetKeyD";
        command_NAMES[97] = "SetKeyU";
        command_NAMES[98] = "SetKeyA";
        command_NAMES[99] = "SetKeyB";
        command_NAMES[100] = "SetKeyX";
        command_NAMES[101] = "SetKeyY";
        command_NAMES[102] = "SetKeyL1";
        command_NAMES[103] = "SetKeyR1";
        command_NAMES[104] = "SetTurnLeft";
        command_NAMES[105] = "SetTurnRight";
        command_NAMES[106] = "ReadyQuickTurn";
        command_NAMES[107] = "SetEnableQuickDrop";
        command_NAMES[108] = "SetFallPuyo";
        command_NAMES[109] = "WaitTurnEnd";
        command_NAMES[110] = "SetPuyoPause";
        command_NAMES[111] = "ClearField";
        command_NAMES[112] = "BreakField";
        command_NAMES[113] = "SetExamNum";
        command_NAMES[114] = "SaveField";
        command_NAMES[115] = "LoadField";
        command_NAMES[116] = "NazoTimerStop";
        command_NAMES[117] = "NazoTimerStart";
        command_NAMES[118] = "NazoTimerSet";
        command_NAMES[119] = "NazoSetNorma";
        command_NAMES[120] = "NazoReach";
        command_NAMES[121] = "NazoReserve";
        command_NAMES[122] = "LoadHenshinData";
        command_NAMES[123] = "PuyoFirstSetup";
        command_NAMES[124] = "SetHenshinData";
        command_NAMES[125] = "SetMasterTextOffset";
        command_NAMES[126] = "SetVisibleShadowPuyo";
        command_NAMES[127] = "SetStockPuyoNum";
        command_NAMES[128] = "AddStockPuyoNum";
        command_NAMES[129] = "SetEnableStockDisp";
        command_NAMES[130] = "SetGlobalData";
        command_NAMES[131] = "GetGlobalData";
        command_NAMES[132] = "GetUsedPuyoSet";
        command_NAMES[133] = "GetTotalTime";
        command_NAMES[134] = "GetPuyoOnField";
        command_NAMES[135] = "GetChainCount";
        command_NAMES[136] = "GetChainCounter";
        command_NAMES[137] = "GetEraseNum";
        command_NAMES[138] = "GetEraseColorNum";
        command_NAMES[139] = "GetEraseOjamaNum";
        command_NAMES[140] = "GetEraseNumTotal";
        command_NAMES[141] = "GetEraseColorNumTotal";
        command_NAMES[142] = "GetScore";
        command_NAMES[143] = "GetScoreChain";
        command_NAMES[144] = "GetScoreOne";
        command_NAMES[145] = "GetGenerateOjamaTotal";
        command_NAMES[146] = "GetSendOjamaTotal";
        command_NAMES[147] = "GetChainOjamaTotal";
        command_NAMES[148] = "GetChainOjamaOne";
        command_NAMES[149] = "GetShadowSames";
        command_NAMES[150] = "GetOjamaNotice";
        command_NAMES[151] = "GetIsSousai";
        command_NAMES[152] = "GetSousaiOjamaNum";
        command_NAMES[153] = "GetFeverGauge";
        command_NAMES[154] = "GetFeverSuccess";
        command_NAMES[155] = "GetPhasePlayer";
        command_NAMES[156] = "GetKeyOk";
        command_NAMES[157] = "GetKeyCancel";
        command_NAMES[158] = "GetPuyoPosX";
        command_NAMES[159] = "GetPuyoPosY";
        command_NAMES[160] = "GetPuyoAngle";
        command_NAMES[161] = "GetGameCount";
        command_NAMES[162] = "GetTutorialMode";
        command_NAMES[163] = "DbgPrint";
        command_NAMES[164] = "TestWaitKey";
        command_NAMES[165] = "GetPuyoUse";
        command_NAMES[166] = "SystemAbort";
        command_NAMES[167] = "Wait";
        
        // Codes for indices 0 to 22 cover every value from 0 to 21. 20 appears at both index 9
        // ("return") and index 15 (";"), so a lookup from code 20 back to a name matches two
        // entries.
        final int[] command_CODES = new int[168];
        command_CODES[0] = 0;
        command_CODES[1] = 1;
        command_CODES[2] = 2;
        command_CODES[3] = 3;
        command_CODES[4] = 4;
        command_CODES[5] = 5;
        command_CODES[6] = 6;
        command_CODES[7] = 7;
        command_CODES[8] = 8;
        command_CODES[9] = 20;
        command_CODES[10] = 11;
        command_CODES[11] = 12;
        command_CODES[12] = 13;
        command_CODES[13] = 14;
        command_CODES[14] = 19;
        command_CODES[15] = 20;
        command_CODES[16] = 9;
        command_CODES[17] = 10;
        command_CODES[18] = 15;
        command_CODES[19] = 16;
        command_CODES[20] = 17;
        command_CODES[21] = 18;
        command_CODES[22] = 21;
        // Indices 23 to 69 use code = index + 977, so index 23 ("SetRandomSeed") gets 1000 and
        // index 69 gets 1046.
        command_CODES[23] = 1000;
        command_CODES[24] = 1001;
        command_CODES[25] = 1002;
        command_CODES[26] = 1003;
        command_CODES[27] = 1004;
        command_CODES[28] = 1005;
        command_CODES[29] = 1006;
        command_CODES[30] = 1007;
        command_CODES[31] = 1008;
        command_CODES[32] = 1009;
        command_CODES[33] = 1010;
        command_CODES[34] = 1011;
        command_CODES[35] = 1012;
        command_CODES[36] = 1013;
        command_CODES[37] = 1014;
        command_CODES[38] = 1015;
        command_CODES[39] = 1016;
        command_CODES[40] = 1017;
        command_CODES[41] = 1018;
        command_CODES[42] = 1019;
        command_CODES[43] = 1020;
        command_CODES[44] = 1021;
        command_CODES[45] = 1022;
        command_CODES[46] = 1023;
        command_CODES[47] = 1024;
        command_CODES[48] = 1025;
        command_CODES[49] = 1026;
        command_CODES[50] = 1027;
        command_CODES[51] = 1028;
        command_CODES[52] = 1029;
        command_CODES[53] = 1030;
        command_CODES[54] = 1031;
        command_CODES[55] = 1032;
        command_CODES[56] = 1033;
        command_CODES[57] = 1034;
        command_CODES[58] = 1035;
        command_CODES[59] = 1036;
        command_CODES[60] = 1037;
        command_CODES[61] = 1038;
        command_CODES[62] = 1039;
        command_CODES[63] = 1040;
        command_CODES[64] = 1041;
        command_CODES[65] = 1042;
        command_CODES[66] = 1043;
        command_CODES[67] = 1044;
        command_CODES[68] = 1045;
        command_CODES[69] = 1046;
        // Indices 70 to 93 jump ahead to index + 999, giving 1069 to 1092. The codes 1047 to 1068
        // between these runs go to indices 94 to 115.
        command_CODES[70] = 1069;
        command_CODES[71] = 1070;
        command_CODES[72] = 1071;
        command_CODES[73] = 1072;
        command_CODES[74] = 1073;
        command_CODES[75] = 1074;
        command_CODES[76] = 1075;
        command_CODES[77] = 1076;
        command_CODES[78] = 1077;
        command_CODES[79] = 1078;
        command_CODES[80] = 1079;
        command_CODES[81] = 1080;
        command_CODES[82] = 1081;
        command_CODES[83] = 1082;
        command_CODES[84] = 1083;
        command_CODES[85] = 1084;
        command_CODES[86] = 1085;
        command_CODES[87] = 1086;
        command_CODES[88] = 1087;
        command_CODES[89] = 1088;
        command_CODES[90] = 1089;
        command_CODES[91] = 1090;
        command_CODES[92] = 1091;
        command_CODES[93] = 1092;
        // Indices 94 to 115 use index + 953, so 94 ("SetKeyL") gets 1047 and 115 gets 1068,
        // filling the run skipped above.
        command_CODES[94] = 1047;
        command_CODES[95] = 1048;
        command_CODES[96] = 1049;
        command_CODES[97] = 1050;
        command_CODES[98] = 1051;
        command_CODES[99] = 1052;
        command_CODES[100] = 1053;
        command_CODES[101] = 1054;
        command_CODES[102] = 1055;
        command_CODES[103] = 1056;
        command_CODES[104] = 1057;
        command_CODES[105] = 1058;
        command_CODES[106] = 1059;
        command_CODES[107] = 1060;
        command_CODES[108] = 1061;
        command_CODES[109] = 1062;
        command_CODES[110] = 1063;
        command_CODES[111] = 1064;
        command_CODES[112] = 1065;
        command_CODES[113] = 1066;
        command_CODES[114] = 1067;
        command_CODES[115] = 1068;
        // Indices 116 to 136 return to index + 977, giving 1093 to 1113.
        command_CODES[116] = 1093;
        command_CODES[117] = 1094;
        command_CODES[118] = 1095;
        command_CODES[119] = 1096;
        command_CODES[120] = 1097;
        command_CODES[121] = 1098;
        command_CODES[122] = 1099;
        command_CODES[123] = 1100;
        command_CODES[124] = 1101;
        command_CODES[125] = 1102;
        command_CODES[126] = 1103;
        command_CODES[127] = 1104;
        command_CODES[128] = 1105;
        command_CODES[129] = 1106;
        command_CODES[130] = 1107;
        command_CODES[131] = 1108;
        command_CODES[132] = 1109;
        command_CODES[133] = 1110;
        command_CODES[134] = 1111;
        command_CODES[135] = 1112;
        command_CODES[136] = 1113;
        // Indices 137 and 138 hold swapped codes: 137 gets 1115 and 138 gets 1114. Indices 139 to
        // 141 then continue with index + 977, giving 1116 to 1118.
        command_CODES[137] = 1115;
        command_CODES[138] = 1114;
        command_CODES[139] = 1116;
        command_CODES[140] = 1117;
        command_CODES[141] = 1118;
        // From index 142 on, code = index + 978, so 142 gets 1120 and 167 gets 1145; no entry
        // carries 1119. Across indices 23 to 167, every code from 1000 to 1145 except 1119 appears
        // exactly once.
        command_CODES[142] = 1120;
        command_CODES[143] = 1121;
        command_CODES[144] = 1122;
        command_CODES[145] = 1123;
        command_CODES[146] = 1124;
        command_CODES[147] = 1125;
        command_CODES[148] = 1126;
        command_CODES[149] = 1127;
        command_CODES[150] = 1128;
        command_CODES[151] = 1129;
        command_CODES[152] = 1130;
        command_CODES[153] = 1131;
        command_CODES[154] = 1132;
        command_CODES[155] = 1133;
        command_CODES[156] = 1134;
        command_CODES[157] = 1135;
        command_CODES[158] = 1136;
        command_CODES[159] = 1137;
        command_CODES[160] = 1138;
        command_CODES[161] = 1139;
        command_CODES[162] = 1140;
        command_CODES[163] = 1141;
        command_CODES[164] = 1142;
        command_CODES[165] = 1143;
        command_CODES[166] = 1144;
        command_CODES[167] = 1145;

        // Both fields are set only after the two arrays are fully filled.
        COMMAND_NAMES = command_NAMES;
        COMMAND_CODES = command_CODES;
    }
}
