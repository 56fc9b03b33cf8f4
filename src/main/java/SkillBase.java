class SkillBase
{
	protected int level;
	protected SkillBase nextLink, prevLink;
	protected SkillBase parentLink;
	
	protected int stunTurns = 0;
	protected int slowTurns = 0;
	protected int burnTurns = 0;
	protected int poisonTurns = 0;
	
	protected int slot = 0;
	protected int unitCount = 0;
	protected int slotTimer = 0;// 切换后重新计时
	protected int cooldown = 0;// 冷却时间
	protected int baseCooldown = 0;// 基础冷却时间
	protected int reserveCount = 0;
	
	SkillBase(int a_level)// 若类型大于0，则初始化冷却时间
	{
		level = a_level;
		// Levels of 0 and below, and levels with no case in computeCooldown, keep a cooldown of 0.
		if (a_level > 0)
			cooldown = baseCooldown = computeCooldown();
	}
	
	int computeCooldown() // 计算冷却时间
	{
		int result = 0;
		switch (level) {
		case 1:
			result = 50;
			break;
		case 2:
			result = 150;
			break;
		case 3:
			result = 30;
			break;
		case 4:
			result = 120;
			break;
		case 5:
			result = 200;
			break;
		case 6:
			result = 300;
			break;
		case 7:
			result = 500;
			break;
		case 25:
			result = 40;
			break;
		case 26:
			result = 40;
			break;
		case 27:
			result = 40;
			break;
		case 28:
			result = 40;
			break;
		}
		return result;
	}
	
	/**
	 * Together with isUtilityRange this splits isAnyAction. This one takes 0 to 9 and 25 to 28;
	 * that one takes 16 to 24, 29 to 64 and 71.
	 */
	boolean isPassiveOrAura() {
		if ((level >= 0) && (level <= 9))
			return true;
		return ((level == 25) || (level == 26) || (level == 27) || (level == 28));
	}

	boolean isActiveAttack() {
		return ((level >= 1) && (level <= 9));
	}

	boolean isUtilityRange() {
		return (((level >= 16) && (level <= 24)) || ((level >= 29) && (level <= 64)) || (level == 71));
	}

	void setSlot(int a_slot) {
		// The timer restarts only when the slot really changes, so setting the same slot again
		// keeps it running.
		if (slot != a_slot) {
			slotTimer = 0;
			slot = a_slot;
		}
	}

	/**
	 * The range 25 to 64 already covers 25 to 28, so the last test only adds 71. For levels 0 to
	 * 71, exactly one of this and isSpecialGroup is true.
	 */
	static boolean isAnyAction(int a_level) {
		if ((a_level >= 0) && (a_level <= 9))
			return true;
		if ((a_level >= 16) && (a_level <= 24))
			return true;
		if ((a_level >= 25) && (a_level <= 64))
			return true;
		return ((a_level == 25) || (a_level == 26) || (a_level == 27) || (a_level == 28) || (a_level == 71));
	}

	static boolean isSpecialGroup(int a_level) {
		return (((a_level >= 10) && (a_level <= 15)) || ((a_level >= 65) && (a_level <= 70)));
	}
}
