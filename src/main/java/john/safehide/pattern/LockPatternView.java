package john.safehide.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots. A touch draws a path through the cells it comes near and, on release, hands
 * the drawn cells to the listener.
 * <p>
 * The grid fills the space inside the padding: with cellWidth = (getWidth() - paddingLeft -
 * paddingRight) / 3 and cellHeight = (getHeight() - paddingTop - paddingBottom) / 3, the centre of
 * cell (row, column) is (paddingLeft + (column + 0.5) * cellWidth, paddingTop + (row + 0.5) *
 * cellHeight). A touch hits a cell when it is within 0.35 * min(cellWidth, cellHeight) of that
 * centre. When a new cell lies two steps from the last one on a row, column or diagonal, the cell
 * between them is added first, unless it is already drawn.
 */
public class LockPatternView extends View
{
	/** A cell of the grid. Every (row, column) has a single instance, so cells compare with ==. */
	public static class Cell
	{
		private static final Cell[][] sCells = new Cell[3][3];
		static
		{
			for(int row=0;row<3;row++)
				for(int column=0;column<3;column++)
					sCells[row][column]=new Cell(row,column);
		}
		
		private final int row,column;
		
		private Cell(int row,int column)
		{
			this.row=row;
			this.column=column;
		}
		
		/** @return the cell at row and column, both 0 to 2. */
		public static Cell of(int row,int column)
		{
			return sCells[row][column];
		}
		
		public int getRow()
		{
			return row;
		}
		
		public int getColumn()
		{
			return column;
		}
	}
	
	/** Gets the drawn cells, in drawing order, each time the finger is lifted after hitting one. */
	public interface OnPatternListener
	{
		void onPatternDetected(List<Cell> pattern);
	}
	
	private static final float HIT_FACTOR=0.35f;
	
	private OnPatternListener onPatternListener;
	private ArrayList<Cell> pattern=new ArrayList<Cell>();
	private boolean inProgress;
	private float inProgressX,inProgressY;
	private Paint dotPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint pathPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public LockPatternView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		dotPaint.setColor(Color.WHITE);
		pathPaint.setColor(Color.rgb(51,181,229));
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
	}
	
	public void setOnPatternListener(OnPatternListener onPatternListener)
	{
		this.onPatternListener=onPatternListener;
	}
	
	public void clearPattern()
	{
		pattern.clear();
		inProgress=false;
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec)
	{
		// Square: the smaller of the two given sizes. A side without a limit takes the other one.
		int width=MeasureSpec.getSize(widthMeasureSpec);
		int height=MeasureSpec.getSize(heightMeasureSpec);
		if(MeasureSpec.getMode(widthMeasureSpec)==MeasureSpec.UNSPECIFIED)
			width=height;
		if(MeasureSpec.getMode(heightMeasureSpec)==MeasureSpec.UNSPECIFIED)
			height=width;
		int size=Math.min(width,height);
		setMeasuredDimension(size,size);
	}
	
	private float getCellWidth()
	{
		return (getWidth()-getPaddingLeft()-getPaddingRight())/3f;
	}
	
	private float getCellHeight()
	{
		return (getHeight()-getPaddingTop()-getPaddingBottom())/3f;
	}
	
	private float getCenterX(int column)
	{
		return getPaddingLeft()+(column+0.5f)*getCellWidth();
	}
	
	private float getCenterY(int row)
	{
		return getPaddingTop()+(row+0.5f)*getCellHeight();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			pattern.clear();
			inProgress=true;
			touchAt(event.getX(),event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			for(int i=0;i<event.getHistorySize();i++)
				touchAt(event.getHistoricalX(i),event.getHistoricalY(i));
			touchAt(event.getX(),event.getY());
			break;
		case MotionEvent.ACTION_UP:
			touchAt(event.getX(),event.getY());
			inProgress=false;
			if(!pattern.isEmpty()&&onPatternListener!=null)
				onPatternListener.onPatternDetected(new ArrayList<Cell>(pattern));
			break;
		case MotionEvent.ACTION_CANCEL:
			pattern.clear();
			inProgress=false;
			break;
		default:
			return false;
		}
		invalidate();
		return true;
	}
	
	private void touchAt(float x,float y)
	{
		inProgressX=x;
		inProgressY=y;
		float radius=HIT_FACTOR*Math.min(getCellWidth(),getCellHeight());
		for(int row=0;row<3;row++)
		{
			for(int column=0;column<3;column++)
			{
				Cell cell=Cell.of(row,column);
				float dx=x-getCenterX(column),dy=y-getCenterY(row);
				if(dx*dx+dy*dy<=radius*radius&&!pattern.contains(cell))
				{
					if(!pattern.isEmpty())
					{
						Cell last=pattern.get(pattern.size()-1);
						if((last.row+row)%2==0&&(last.column+column)%2==0)
						{
							Cell between=Cell.of((last.row+row)/2,(last.column+column)/2);
							if(!pattern.contains(between))
								addCell(between);
						}
					}
					addCell(cell);
					return;
				}
			}
		}
	}
	
	private void addCell(Cell cell)
	{
		pattern.add(cell);
		ViewCompat_v16.announceForAccessibility(this,"Cell added");
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		float size=Math.min(getCellWidth(),getCellHeight());
		pathPaint.setStrokeWidth(size*0.08f);
		
		for(int i=1;i<pattern.size();i++)
		{
			Cell from=pattern.get(i-1),to=pattern.get(i);
			canvas.drawLine(getCenterX(from.column),getCenterY(from.row),getCenterX(to.column),getCenterY(to.row),pathPaint);
		}
		if(inProgress&&!pattern.isEmpty())
		{
			Cell last=pattern.get(pattern.size()-1);
			canvas.drawLine(getCenterX(last.column),getCenterY(last.row),inProgressX,inProgressY,pathPaint);
		}
		
		for(int row=0;row<3;row++)
		{
			for(int column=0;column<3;column++)
			{
				if(pattern.contains(Cell.of(row,column)))
					canvas.drawCircle(getCenterX(column),getCenterY(row),size*0.15f,pathPaint);
				canvas.drawCircle(getCenterX(column),getCenterY(row),size*0.08f,dotPaint);
			}
		}
	}
}
