class SkillBase
{
	protected int level;
	protected SkillBase nextLink, prevLink;
	protected SkillBase parentLink;
	
	protected int x = 0;
	protected int y = 0;
	protected int dx = 0;
	protected int dy = 0;
	
	protected int slot = 0;
	protected int facing = 0;
	protected int slotTimer = 0;// 切换后重新计时
	protected int hp = 0;// 生命
	protected int fullHp = 0;// 满生命
	protected int shooterType = 0;
	
	SkillBase(int a_level)// 若类型大于0，则初始化生命
	{
		level = a_level;
		// Levels of 0 and below, and levels with no case in computeHp, keep an hp of 0.
		if (a_level > 0)
			hp = fullHp = computeHp();
	}
	
	int computeHp() // 计算初始生命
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
	 * Together with isPickup this splits isActor. This one takes 0 to 9 and 25 to 28;
	 * that one takes 16 to 24, 29 to 64 and 71.
	 */
	boolean isMover() {
		if ((level >= 0) && (level <= 9))
			return true;
		return ((level == 25) || (level == 26) || (level == 27) || (level == 28));
	}

	boolean isMonster() {
		return ((level >= 1) && (level <= 9));
	}

	boolean isPickup() {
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
	 * 71, exactly one of this and isScenery is true.
	 */
	static boolean isActor(int a_level) {
		if ((a_level >= 0) && (a_level <= 9))
			return true;
		if ((a_level >= 16) && (a_level <= 24))
			return true;
		if ((a_level >= 25) && (a_level <= 64))
			return true;
		return ((a_level == 25) || (a_level == 26) || (a_level == 27) || (a_level == 28) || (a_level == 71));
	}

	static boolean isScenery(int a_level) {
		return (((a_level >= 10) && (a_level <= 15)) || ((a_level >= 65) && (a_level <= 70)));
	}
}
