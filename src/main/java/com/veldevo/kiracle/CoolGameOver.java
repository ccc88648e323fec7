/*
 * Plays the game-over dust effect as a staged sequence, one step per update call, through the
 * shared DustGenerator. Trails run from the score to both screen sides, then from the sides to the
 * centre, then split into six. Each stage begins when a tracked trail arrives, and update returns
 * 1 once stage 4 is reached; draw only passes through to DustGenerator.
 */
package com.veldevo.kiracle;

class CoolGameOver
{
	static final int p1_x[] = {200, 280, 360, 440, 520, 600};
	static final int p1_y[] = {50, 100, 150, 100, 150, 50};
	
	static final int goal_x[] = {190, 230+30, 300+30, 440+30, 510+30, 580+30};
	static final int goal_y[] = {360, 360, 360, 360, 360, 360};
	
	int alpha;
	
	
	int stage = 0;
	int waitFrame = 0;
	

	int update()
	{
		switch(stage)
		{
		case 0:
			DustGenerator.get().addBezierDustTrajectory(0, 7, 2, Main.get().getScoreX(), Main.get().getScoreY(), 0, Main.get().getScoreY() - 30, 0, Main.get().getScoreY());
			DustGenerator.get().addBezierDustTrajectory(1, 7, 2, Main.get().getScoreX(), Main.get().getScoreY(), Main.get().getWidth() - 70, Main.get().getScoreY() - 30, Main.get().getWidth() - 70, Main.get().getScoreY());
			stage++;
			break;
		case 1:
			DustGenerator.get().update();
			// Only trail 1, the right-hand one, is waited on before the trails to the centre
			// start.
			if(DustGenerator.get().isHeadArrived(1))
			{
				stage++;
				
				//目的地…画面中央
				DustGenerator.get().addBezierDustTrajectory(2, 7, 2, 0, Main.get().getScoreY(), 0, Main.get().getHeight() / 2 -  50 , Main.get().getWidth() / 2 -35, Main.get().getHeight() /2 - 35);
				DustGenerator.get().addBezierDustTrajectory(3, 7, 2, Main.get().getWidth() - 70, Main.get().getScoreY(), Main.get().getWidth() - 70, Main.get().getHeight() / 2 -  50 , Main.get().getWidth() / 2 -35, Main.get().getHeight() /2 - 35);
			}
			break;
		case 2:
			DustGenerator.get().update();
			// Trail 3, the right-hand trail to the centre, gates the split.
			if(DustGenerator.get().isHeadArrived(3))
			{
				stage++;
				
				//目的地…6つに分裂
				for(int i = 0; i < 6; i++)
				{
					// Trails 8–13 start at the centre, bend through a point 160 pixels higher, and
					// end at x = width/6*i.
					DustGenerator.get().addBezierDustTrajectory(8+i, 7, 2, Main.get().getWidth() / 2 - 35, Main.get().getHeight() /2 - 35, Main.get().getWidth() / 6 * i, Main.get().getHeight() /2 - 35 - 160, Main.get().getWidth() / 6 * i, Main.get().getHeight() / 2);
				}
			}
			break;
		case 3:
			DustGenerator.get().update();
			// Only trail 8 is checked for completion before the sequence ends.
			if(DustGenerator.get().isFinished(8))
			{
				stage++;
			}
			break;
		case 4:
			return 1;
		}
		return 0;
	}
	public void draw()
	{
		DustGenerator.get().draw();
	}
	public boolean isFinished()
	{
		return stage == 4;
	}
}
