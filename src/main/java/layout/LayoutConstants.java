/*
 * Layout numbers for positions, sizes and offsets, held as interface constants. Most are literals;
 * the rest derive from GameCanvas.screenWidth and screenHeight or from other constants here, so
 * they take whatever those two fields hold when this interface is initialized. Many names share a
 * value, and -1 appears often.
 */
package layout;

import game.GameCanvas;

public interface LayoutConstants {

	/**
	 * LAYOUT_1 and LAYOUT_3 are both 1; from LAYOUT_2 the values count up by one from 0 to 14 at
	 * LAYOUT_16, so that run has no repeats.
	 */
	public static final int LAYOUT_1  = 1;
	public static final int LAYOUT_2  = 0;
	public static final int LAYOUT_3  = 1;
	public static final int LAYOUT_4  = 2;
	public static final int LAYOUT_5  = 3;
	public static final int LAYOUT_6  = 4;
	public static final int LAYOUT_7  = 5;
	public static final int LAYOUT_8  = 6;
	public static final int LAYOUT_9  = 7;
	public static final int LAYOUT_10 = 8;
	public static final int LAYOUT_11 = 9;
	public static final int LAYOUT_12 = 10;
	public static final int LAYOUT_13 = 11;
	public static final int LAYOUT_14 = 12;
	public static final int LAYOUT_15 = 13;
	public static final int LAYOUT_16 = 14;
	public static final int LAYOUT_17 = 1;
	public static final int LAYOUT_18 = 7;
	public static final int LAYOUT_19 = 1;
	public static final int LAYOUT_20 = 2;
	public static final int LAYOUT_21 = 3;
	public static final int LAYOUT_22 = 4;
	/**
	 * -1 recurs at LAYOUT_23, 25, 27, 29, 30 and 33, so a test against -1 cannot tell these names
	 * apart.
	 */
	public static final int LAYOUT_23 = -1;
	public static final int LAYOUT_24 = 5;
	public static final int LAYOUT_25 = -1;
	public static final int LAYOUT_26 = 7;
	public static final int LAYOUT_27 = -1;
	public static final int LAYOUT_28 = 6;
	public static final int LAYOUT_29 = -1;
	public static final int LAYOUT_30 = -1;
	public static final int LAYOUT_31 = 4;
	public static final int LAYOUT_32 = 4;
	public static final int LAYOUT_33 = -1;
	public static final int LAYOUT_34 = 1;
	public static final int LAYOUT_35 = 3;
	public static final int LAYOUT_36 = 5;
	public static final int LAYOUT_37 = 6;
	public static final int LAYOUT_38 = 3;
	public static final int LAYOUT_39 =  20;
	public static final int LAYOUT_40 =  20;
	public static final int LAYOUT_41 =  11;
	public static final int LAYOUT_42 =  11;
	public static final int LAYOUT_43 = 7;
	/**
	 * Builds on LAYOUT_133, declared further down and reached through its qualified name;
	 * LAYOUT_45 does the same.
	 */
	public static final int LAYOUT_44 = LayoutConstants.LAYOUT_133 + 50 + 20;
	public static final int LAYOUT_45 = LayoutConstants.LAYOUT_133 + 100;
	public static final int LAYOUT_46 = 30;
	public static final int LAYOUT_47 = 30;
	/**
	 * Half the screen height by right shift, 80 on a 160-high screen; menuY below uses the same
	 * expression.
	 */
	public static final int LAYOUT_48 = GameCanvas.screenHeight >> 1;
	public static final int LAYOUT_49 = 5;
	public static final int LAYOUT_50 = 20;
	public static final int LAYOUT_51 = 92;
	public static final int LAYOUT_52 = 70;
	/**
	 * Centers a box of LAYOUT_51 by LAYOUT_52, 92 by 70: on a 128 by 160 screen x is (128-92)>>1 =
	 * 18 and y is 5 + ((160-70)>>1) = 50.
	 */
	public static final int LAYOUT_53 = (GameCanvas.screenWidth  - LAYOUT_51) >> 1;
	public static final int LAYOUT_54 = LAYOUT_49 + ((GameCanvas.screenHeight - LAYOUT_52) >> 1);
	public static final int LAYOUT_55 = 80;
	public static final int LAYOUT_56 = 15;
	/**
	 * Offsets chained from that box; with the numbers above LAYOUT_57 is 24, LAYOUT_58 is 55,
	 * LAYOUT_61 is 24, LAYOUT_62 is 55 + 15 + 5 = 75, LAYOUT_65 is 25 and LAYOUT_66 is 78.
	 */
	public static final int LAYOUT_57 = LAYOUT_53 + 6;
	public static final int LAYOUT_58 = LAYOUT_54 + LAYOUT_49;
	public static final int LAYOUT_59 = 80;
	public static final int LAYOUT_60 = 45;
	public static final int LAYOUT_61 = LAYOUT_57;
	public static final int LAYOUT_62 = LAYOUT_58 + LAYOUT_56 + LAYOUT_49;
	public static final int LAYOUT_63 = 88;
	public static final int LAYOUT_64 = 50;
	public static final int LAYOUT_65 = LAYOUT_61 + 1;
	public static final int LAYOUT_66 = LAYOUT_62 + 3;

	public static final int LAYOUT_67 = 2;
	public static final int LAYOUT_68 = 4;
	public static final int LAYOUT_69 = 8;
	
	public static final int LAYOUT_70   = 2;
	public static final int LAYOUT_71  = 0;
	public static final int LAYOUT_72  = 15;
	public static final int LAYOUT_73   = 2;
	public static final int LAYOUT_74   = 1;
	/**
	 * LAYOUT_73, 2, in from the right edge: 126 on a 128-wide screen, the same value as rightTextX
	 * below.
	 */
	public static final int LAYOUT_75   = GameCanvas.screenWidth - LayoutConstants.LAYOUT_73;
	public static final int LAYOUT_76   = 1;
	public static final int LAYOUT_77   = 7;

	public static final int LAYOUT_78   = 11;
	public static final int LAYOUT_79   = 3;
	public static final int LAYOUT_80  = 11;

	public static final int LAYOUT_81  = 24;
	public static final int LAYOUT_82  = 24;
	public static final int LAYOUT_83  = 24;

	public static final int LAYOUT_84  = 11;
	/**
	 * Adds 11 to LAYOUT_84, giving 22.
	 */
	public static final int LAYOUT_85  = LayoutConstants.LAYOUT_84 + 11;

	/**
	 * Declared short, as are LAYOUT_212 to LAYOUT_215; the rest are int.
	 */
	public static final short LAYOUT_86 = 20;
	public static final short LAYOUT_87 = 20;
	
	public static final int LAYOUT_88 = 2;

	public static final int LAYOUT_89  = 15;
	public static final int LAYOUT_90  = 7;
	
	public static final int LAYOUT_91 = 10;

	public static final int LAYOUT_92 = 38;
	public static final int LAYOUT_93 = 26;
	public static final int LAYOUT_94 = 34;
	public static final int LAYOUT_95 = 101;
	public static final int LAYOUT_96 = 89;
	public static final int LAYOUT_97 = 90;
	
	public static final int LAYOUT_98  = 10;
	public static final int LAYOUT_99  = 12;	
	public static final int LAYOUT_100 = 10;	
		
	/**
	 * Three heights measured up from the bottom edge by LAYOUT_98, LAYOUT_99 and LAYOUT_100: 150,
	 * 148 and 150 on a 160-high screen.
	 */
	public static final int LAYOUT_101 = GameCanvas.screenHeight - LAYOUT_98;

	public static final int LAYOUT_102 = GameCanvas.screenHeight - LAYOUT_99;
	
	public static final int LAYOUT_103 = GameCanvas.screenHeight - LAYOUT_100;
	
	public static final int LAYOUT_104 = 63;
	public static final int LAYOUT_105 = 63;
	public static final int LAYOUT_106 = 56;
	public static final int LAYOUT_107 = 6;
	public static final int LAYOUT_108 = 10;
	public static final int LAYOUT_109 = 70;
	public static final int LAYOUT_110 = 3;
	public static final int LAYOUT_111 = 6;
	public static final int LAYOUT_112 = 30;
	public static final int LAYOUT_113 = 70;
	public static final int LAYOUT_114 = 95;
	public static final int LAYOUT_115 = 85;
	public static final int LAYOUT_116 = 70;
	public static final int LAYOUT_117 = 65;
	public static final int LAYOUT_118 = 100;
	public static final int LAYOUT_119 = 110;
	public static final int LAYOUT_120 = 95;

	public static final int LAYOUT_121 = 50;
	public static final int LAYOUT_122 = 2;
	public static final int LAYOUT_123 = 24;
	public static final int LAYOUT_124 = 38;

	public static final int LAYOUT_125 = -18;
	public static final int LAYOUT_126 = 5;
	public static final int LAYOUT_127 = 20;
	public static final int LAYOUT_128 = 5;
	public static final int LAYOUT_129 = 10;
	public static final int LAYOUT_130 = 7;
	public static final int LAYOUT_131 = 100;
	public static final int LAYOUT_132 = 100;
	/**
	 * Centers a span of LAYOUT_131, 100: (128-100)>>1 = 14 on a 128-wide screen, and textLeft
	 * below repeats the formula.
	 */
	public static final int LAYOUT_133 = (GameCanvas.screenWidth  - LAYOUT_131) >> 1;
	public static final int LAYOUT_134 = 25;
	public static final int LAYOUT_135 = 20;
	public static final int LAYOUT_136 = 40;

	public static final int LAYOUT_137 = 0;
	public static final int LAYOUT_138 = 0;

	/**
	 * Full screen width; LAYOUT_146 adds half of it to half of LAYOUT_140, (128>>1) + (50>>1) = 89
	 * on a 128-wide screen.
	 */
	public static final int LAYOUT_139 = GameCanvas.screenWidth;
	public static final int LAYOUT_140		= 50;
	public static final int LAYOUT_141		= 8;
	public static final int LAYOUT_142 		= 25;
	public static final int LAYOUT_143 		= 25;
	public static final int LAYOUT_144		= 4;
	public static final int LAYOUT_145 		= 12;
	public static final int LAYOUT_146 = (LAYOUT_139 >> 1) + (LAYOUT_140 >> 1);
	public static final int LAYOUT_147 		= 34;
	public static final int LAYOUT_148 		= 34;
	public static final int LAYOUT_149	 	= 8;
	public static final int LAYOUT_150 		= 17;
	public static final int LAYOUT_151 		= 6;
	/**
	 * Vertical centering for LAYOUT_142's 25: (160-25)>>1 = 67 on a 160-high screen; LAYOUT_155
	 * does the same for 34, giving 63.
	 */
	public static final int LAYOUT_152 		= (GameCanvas.screenHeight - LAYOUT_142) >> 1;
	public static final int LAYOUT_153 		= 34;
	public static final int LAYOUT_154 		= 35;
	public static final int LAYOUT_155 		= (GameCanvas.screenHeight - LAYOUT_153) >> 1;
	public static final int LAYOUT_156 = 55;
	public static final int LAYOUT_157	= 5;
	public static final int LAYOUT_158		 	= 5;
	/**
	 * Ten in from the right edge, 118 for width 128.
	 */
	public static final int LAYOUT_159	= GameCanvas.screenWidth - 10;
	public static final int LAYOUT_160		    = 45;
	public static final int LAYOUT_161		    = 15;
	public static final int LAYOUT_162		    = 15;
	public static final int LAYOUT_163		    = 7;
	public static final int LAYOUT_164 		  = 20;
	public static final int LAYOUT_165 		  = 25;
	/**
	 * Measured up from the bottom by 15 and LAYOUT_154's 35: 160 - 15 - 35 = 110 on a 160-high
	 * screen.
	 */
	public static final int LAYOUT_166 		  = GameCanvas.screenHeight - 15 - LAYOUT_154;
	public static final int LAYOUT_167 		  = 11;
	public static final int LAYOUT_168 		  = 1;
	public static final int LAYOUT_169 = 20;
	public static final int LAYOUT_170 		  = 2;
	public static final int LAYOUT_171 		  = 3;
	public static final int LAYOUT_172 		  = 3;
	public static final int LAYOUT_173 		  = 5;
	public static final int LAYOUT_174 		  = 1;
	public static final int LAYOUT_175 		  = 2;
	public static final int LAYOUT_176 		  = 10;
	public static final int LAYOUT_177 		  = 15;
	public static final int LAYOUT_178 		  = 18;
	public static final int LAYOUT_179 		  = 6;
	public static final int LAYOUT_180 		  = 4;
	public static final int LAYOUT_181 		  = 3;
	public static final int LAYOUT_182 		  = 1;
	public static final int LAYOUT_183 = 2;
	public static final int LAYOUT_184 		  = 3;

	/**
	 * Only these three branch on a 240-pixel size, the first on height and the other two on width,
	 * giving -1, 1 and -2 there and 0 on any other size, so all three are 0 on a 128 by 160
	 * screen.
	 */
	public static final int LAYOUT_185 		  = GameCanvas.screenHeight == 240 ? -1 : 0;
	public static final int LAYOUT_186        = GameCanvas.screenWidth  == 240 ?  1 : 0;
	public static final int LAYOUT_187 		  = GameCanvas.screenWidth  == 240 ? -2 : 0;

	/**
	 * Height less LAYOUT_177 and LAYOUT_178: 160 - 15 - 18 = 127 on a 160-high screen.
	 */
	public static final int LAYOUT_188 		 = GameCanvas.screenHeight - LAYOUT_177 - LAYOUT_178;
	
	public static final int LAYOUT_189   	= 80;

	public static final int LAYOUT_190 = 50;

	/**
	 * 20 in from the right, 108 on a 128-wide screen; scoreX below uses the same expression.
	 */
	public static final int LAYOUT_191 = GameCanvas.screenWidth - 20;
	public static final int LAYOUT_192 = 25;
	public static final int LAYOUT_193 = 50;
	public static final int LAYOUT_194 = 55;
	public static final int LAYOUT_195 = 5;
	public static final int LAYOUT_196 = 22;

	public static final int LAYOUT_197 = 5;
	public static final int LAYOUT_198 = 22;
	public static final int LAYOUT_199 = 22;
	public static final int LAYOUT_200 = 33;

	/**
	 * 5 in from the right, 123 on a 128-wide screen, the same value as rightArrowX and rightEdge
	 * below.
	 */
	public static final int LAYOUT_201 = GameCanvas.screenWidth - 5;
	public static final int LAYOUT_202 = 12;
	public static final int LAYOUT_203 = 6;
	public static final int LAYOUT_204 = 3;
	public static final int LAYOUT_205 = 12;
	public static final int LAYOUT_206 = 6;
	public static final int LAYOUT_207 = 3;
	public static final int LAYOUT_208 = 12;
	public static final int LAYOUT_209 = 6;
	public static final int LAYOUT_210 = 5;
	public static final int LAYOUT_211 = 2;

	public static final short LAYOUT_212 = 10;
	public static final short LAYOUT_213 = 5;
	public static final short LAYOUT_214 = 10;
	public static final short LAYOUT_215 = 5;
	/**
	 * Half of LAYOUT_139, which is the screen width, so it equals centerX below: 64 for width 128.
	 */
	public static final int LAYOUT_216 = LAYOUT_139 >> 1;

	public static final int LAYOUT_217   = 25;
	public static final int LAYOUT_218 = 100;
	/**
	 * Reads LAYOUT_217, so the two stay equal when LAYOUT_217 changes.
	 */
	public static final int LAYOUT_219  = LAYOUT_217;

	public static final int LAYOUT_220 = 15;
	public static final int LAYOUT_221 = 4;
	public static final int LAYOUT_222 = 1;
	public static final int LAYOUT_223 = 8;

	public static final int LAYOUT_224 = 48;
	public static final int LAYOUT_225   = 0;
	public static final int LAYOUT_226   = 16;
	/**
	 * Multiples of LAYOUT_226: 16 << 1 = 32 and 16 * 3 = 48, so changing LAYOUT_226 rescales both.
	 */
	public static final int LAYOUT_227   = LAYOUT_226 << 1;
	public static final int LAYOUT_228   = LAYOUT_226 * 3;
	public static final int LAYOUT_229 = 17;
	public static final int LAYOUT_230 = 20;
	public static final int LAYOUT_231   = 33;

	public static final int LAYOUT_232 = -1;
	public static final int LAYOUT_233 = -1;
	public static final int LAYOUT_234 = -1;
	public static final int LAYOUT_235 = -1;
	public static final int LAYOUT_236 = -1;

	// HUD and menu positions read by GameScreen (128x160 screen)
	public static final int textLeft = (GameCanvas.screenWidth - 100) >> 1;
	public static final int scoreX = GameCanvas.screenWidth - 20;
	public static final int centerX = GameCanvas.screenWidth >> 1;
	/**
	 * Screen center raised by 15: (160>>1) - 15 = 65 on a 160-high screen.
	 */
	public static final int centerY = (GameCanvas.screenHeight >> 1) - 15;
	/**
	 * rightArrowX and rightEdge are separate fields with the same value, so moving one leaves the
	 * other.
	 */
	public static final int rightArrowX = GameCanvas.screenWidth - 5;
	public static final int rightEdge = GameCanvas.screenWidth - 5;
	/**
	 * Centers an 88-wide span and moves 6 right, ((128-88)>>1) + 6 = 26, unlike LAYOUT_57, which
	 * centers 92 and gives 24.
	 */
	public static final int panelX = ((GameCanvas.screenWidth - 88) >> 1) + 6;
	public static final int rightTextX = GameCanvas.screenWidth - 2;
	public static final int menuY = GameCanvas.screenHeight >> 1;

}
