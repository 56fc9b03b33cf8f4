class Hero extends SkillBase// 主角状态数据
{
	int experience;// 经验
	int level2;// 等级
	int maxMp;
	int mp;
	int maxHp;
	int attack;// 基础伤害
	int magicAttack;// 魔法攻击
	int defense;// 防御
	int magicDefense;
	int nextLevelThreshold;// 等级阈值
	
	protected boolean[] flags = new boolean[3];// 状态标记，开启时对应属性提升一半
	String[] skillNames = { "攻击", "祈祷", "剑气", "灵波", "圣光", "牺牲", "坚守", "热血" };// 技能名称
	int[] skillLevels = { 1, 0, 0, 0, 0, 0, 0, 0 };// 技能等级
	int[] skillCosts = { 0, 10, 5, 10, 10, 20, 25, 30 };// 花费
	int[] requiredLevels = { 1, 3, 6, 8, 12, 6, 8, 12 };// 需要等级
	/**
	 * Entries cover item ids 29 to 64. A 0 in equippedSlots marks an empty slot and is skipped.
	 */
	int[] bonusTable = { 6, 12, 18, 24, 30, 36, 2, 4, 6, 8, 10, 12, 4, 8, 12, 16, 20, 24, 1, 2, 3, 4,
			5, 6, 1, 2, 3, 4, 5, 6, 3, 6, 9, 12, 15, 18 };// 装备加成表，以编号减29为下标
	int[] itemIds = { 16, 16, 18, 18, 23, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };// 物品栏
	int[] equippedSlots = { 0, 0, 29, 35, 0, 0 };// 已装备物品
	int skillPoints = 0;// 剩余技能点
	
	public Hero(int a_level)// 构造函数
	{
		super(a_level);
		experience = 0;
		level2 = 1;
		// This replaces the hp the superclass may have set from computeHp;
		// fullHp keeps that value.
		hp = 60;
		maxHp = 60;
		mp = 40;
		maxMp = 40;
		nextLevelThreshold = 50;
		attack = 10;
		magicAttack = 5;
		defense = 5;
		magicDefense = 2;

		flags[0] = false;
		flags[1] = false;
		flags[2] = false;
	}

	/**
	 * Attack uses equipment slots 1 and 2, and defense uses slots 0, 3, 4 and 5. With the starting
	 * gear, attack is 10 + 6 = 16 and defense 5 + 2 = 7. A flag raises either by half with integer
	 * division, so 16 becomes 24.
	 */
	protected int getAttack()
	{
		int t = 0;
		if (equippedSlots[2] != 0)
			t += bonusTable[equippedSlots[2] - 29];
		if (equippedSlots[1] != 0)
			t += bonusTable[equippedSlots[1] - 29];
		t = attack + t;// 基础伤害+装备加成
		if (flags[0] || flags[2])
			return (t * 3 / 2);// 状态加成时提升一半
		return t;
	}

	protected int getMagicAttack()
	{
		if (flags[0] || flags[2])
			return (magicAttack * 3 / 2);
		return magicAttack;
	}

	protected int getDefense()// 基础防御+装备加成
	{
		int t = defense;
		if (equippedSlots[0] != 0)
			t += bonusTable[equippedSlots[0] - 29];
		if (equippedSlots[3] != 0)
			t += bonusTable[equippedSlots[3] - 29];
		if (equippedSlots[4] != 0)
			t += bonusTable[equippedSlots[4] - 29];
		if (equippedSlots[5] != 0)
			t += bonusTable[equippedSlots[5] - 29];
		if (flags[1] || flags[2])
			return (t * 3 / 2);
		return t;
	}

	protected int getMagicDefense() {
		return magicDefense;
	}

	protected boolean levelUp()// 经验足够时升一级并提升属性
	{
		// At most one level per call. Level 2 needs 50 experience, level 3 needs 200 and level 4
		// needs 500. The second test lets level 1 rise at 50, where the first alone would ask for
		// 100.
		if ((experience - (50 + 50 * (level2 - 1) * (level2 - 2))) < nextLevelThreshold&&!(level2 == 1 && experience >= 50)) {
			return false;
		}
		level2++;
		nextLevelThreshold += 100 * (level2 - 1);
		maxHp += 5;
		hp = maxHp;
		maxMp += 2;
		mp = maxMp;
		attack += 2;
		magicAttack += 2;
		defense += 2;
		magicDefense++;
		skillPoints++;
		System.out.println(level2);
		return true;
	}
}
