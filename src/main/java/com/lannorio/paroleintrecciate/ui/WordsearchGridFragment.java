/*
 * Builds a random letter grid each time the view is created and keeps the game state in parallel
 * arrays indexed row-major (cell = row*dimension + col). Touch events on the grid go through
 * onGridTouch to select, which recomputes the dragged line. On release they go to checkSelection,
 * which compares the line's letters with the word list. Both adapters read the same arrays, so
 * each state change ends with notifyDataSetChanged on the adapter it affects. buildGrid must run
 * before the grid adapter is set, because CellAdapter sizes itself from letters.
 */
package com.lannorio.paroleintrecciate.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lannorio.paroleintrecciate.R;
import com.lannorio.paroleintrecciate.WordSearchActivity;
import com.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * The word-search game: hides every word of Constants.wordList in a straight line of a
 * Constants.dimension square grid and lets the player select words by dragging along a line.
 * Found words are reported to WordSearchActivity through setFound and the "key_found" preference;
 * the last one also writes "key_game_completed".
 */
public class WordsearchGridFragment extends Fragment
{
	/**
	 * Row and column steps for the eight line directions, forward and backward, so a word may read
	 * right to left or upward; {-1,1}, for example, walks up and to the right.
	 */
	private static final int[][] DIRECTIONS = {{0,1},{1,0},{1,1},{-1,1},{0,-1},{-1,0},{-1,-1},{1,-1}};

	private int dimension;
	private String[] words;
	/**
	 * Row-major grid letters; during buildGrid a 0 char marks a free cell.
	 */
	private char[] letters;
	/**
	 * selectedCells marks the line being dragged and foundCells every cell of a word already
	 * found; a cell can be in both.
	 */
	private boolean[] foundCells, selectedCells;
	private boolean[] foundWords;
	private int foundCount;
	/**
	 * Cell where the current drag began, or INVALID_POSITION when no drag is active or it began
	 * outside any cell.
	 */
	private int startCell = AdapterView.INVALID_POSITION;
	/**
	 * Cells of the current drag line in drag order; checkSelection reads the letters in this
	 * order.
	 */
	private List<Integer> selection = new ArrayList<Integer>();

	private GridView gridView, wordListView;
	private BaseAdapter gridAdapter, wordAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.game_view, container, false);

		// Size and words are read from Constants on every view creation, so a new view starts a
		// new game with no found words.
		dimension = Constants.dimension;
		words = Constants.wordList;
		foundWords = new boolean[words.length];
		foundCells = new boolean[dimension*dimension];
		selectedCells = new boolean[dimension*dimension];
		buildGrid(new Random());
		WordSearchActivity.setSize(words.length);

		gridView = (GridView)view.findViewById(R.id.grd_wordsearch);
		gridView.setNumColumns(dimension);
		gridAdapter = new CellAdapter(inflater);
		gridView.setAdapter(gridAdapter);
		gridView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				onGridTouch(event);
				// Returning true consumes every gesture event here, so the GridView's own click
				// and scroll handling does not run.
				return true;
			}
		});

		wordListView = (GridView)view.findViewById(R.id.grd_word_list);
		wordAdapter = new WordAdapter(inflater);
		wordListView.setAdapter(wordAdapter);

		return view;
	}

	/**
	 * Places the words longest first, each at a random start and direction where it crosses only
	 * equal letters; starts over when one finds no place. Free cells get random letters.
	 */
	private void buildGrid(Random random)
	{
		List<String> sorted = new ArrayList<String>(Arrays.asList(words));
		Collections.sort(sorted, new Comparator<String>()
		{
			@Override
			public int compare(String a, String b)
			{
				// Sorts by descending length, so the long words, which have the fewest valid
				// positions, are placed while the grid is emptiest.
				return b.length() - a.length();
			}
		});

		boolean placedAll = false;
		while(!placedAll)
		{
			// A failed word throws away the whole partial grid, and each retry starts again from
			// an empty array.
			letters = new char[dimension*dimension];
			placedAll = true;
			for(String w : sorted)
			{
				if(!place(w, random))
				{
					placedAll = false;
					break;
				}
			}
		}
		for(int i = 0; i < letters.length; i++)
		{
			// Only cells still 0 after placement get filler, a letter from A to Z chosen
			// uniformly.
			if(letters[i] == 0)
			{
				letters[i] = (char)('A' + random.nextInt(26));
			}
		}
	}

	private boolean place(String word, Random random)
	{
		// Makes up to 200 random start and direction tries per word; false tells buildGrid to
		// start over.
		for(int attempt = 0; attempt < 200; attempt++)
		{
			int[] d = DIRECTIONS[random.nextInt(DIRECTIONS.length)];
			int row = random.nextInt(dimension), col = random.nextInt(dimension);
			// Checking only the end cell is enough because the line is straight: with dimension
			// 10, length 5, start (2,3) and step {1,-1}, the end is (6,-1), so the try is skipped.
			int endRow = row + d[0]*(word.length()-1), endCol = col + d[1]*(word.length()-1);
			if(endRow < 0 || endRow >= dimension || endCol < 0 || endCol >= dimension)
			{
				continue;
			}
			boolean fits = true;
			for(int i = 0; i < word.length() && fits; i++)
			{
				char c = letters[(row + d[0]*i)*dimension + col + d[1]*i];
				// A cell fits when it is free or already holds the same letter, which lets words
				// cross.
				fits = c == 0 || c == word.charAt(i);
			}
			if(fits)
			{
				for(int i = 0; i < word.length(); i++)
				{
					letters[(row + d[0]*i)*dimension + col + d[1]*i] = word.charAt(i);
				}
				return true;
			}
		}
		return false;
	}

	private void onGridTouch(MotionEvent event)
	{
		// pointToPosition gives INVALID_POSITION outside any cell.
		int cell = gridView.pointToPosition((int)event.getX(), (int)event.getY());
		switch(event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			// A drag that starts outside the grid leaves startCell invalid, so nothing is selected
			// until the next ACTION_DOWN.
			startCell = cell;
			select(cell);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving off the grid keeps the last valid line selected instead of clearing it.
			if(cell != AdapterView.INVALID_POSITION)
			{
				select(cell);
			}
			break;
		case MotionEvent.ACTION_UP:
			// The word is checked before the selection is cleared, because checkSelection reads
			// selection; CANCEL clears without checking.
			checkSelection();
			startCell = AdapterView.INVALID_POSITION;
			select(AdapterView.INVALID_POSITION);
			break;
		case MotionEvent.ACTION_CANCEL:
			startCell = AdapterView.INVALID_POSITION;
			select(AdapterView.INVALID_POSITION);
			break;
		}
	}

	/**
	 * Selects the cells from the start cell to the given one when they lie on one horizontal,
	 * vertical or diagonal line; any other end cell selects nothing.
	 */
	private void select(int endCell)
	{
		selection.clear();
		if(startCell != AdapterView.INVALID_POSITION && endCell != AdapterView.INVALID_POSITION)
		{
			// Row and column offsets of the end from the start, from integer division and
			// remainder by dimension.
			int dRow = endCell/dimension - startCell/dimension;
			int dCol = endCell%dimension - startCell%dimension;
			// With dimension 10, start 12 (row 1, col 2) and end 45 (row 4, col 5) give dRow 3 and
			// dCol 3, a diagonal; end 44 gives 3 and 2, which is no line, so the selection stays
			// empty.
			if(dRow == 0 || dCol == 0 || Math.abs(dRow) == Math.abs(dCol))
			{
				int steps = Math.max(Math.abs(dRow), Math.abs(dCol));
				for(int i = 0; i <= steps; i++)
				{
					// dRow/steps and dCol/steps are exactly -1, 0 or 1, since on a line each
					// offset is 0 or equal in size to steps; the example adds 12, 23, 34, 45. With
					// steps 0 only the start cell is added.
					selection.add(startCell + (steps == 0 ? 0 : (dRow/steps*i)*dimension + dCol/steps*i));
				}
			}
		}
		// The flags are rebuilt from scratch each time, so cells dropped from a shrinking drag
		// lose their highlight.
		Arrays.fill(selectedCells, false);
		for(int cell : selection)
		{
			selectedCells[cell] = true;
		}
		gridAdapter.notifyDataSetChanged();
	}

	private void checkSelection()
	{
		StringBuilder sb = new StringBuilder();
		for(int cell : selection)
		{
			sb.append(letters[cell]);
		}
		// Letters are read in drag order, so a word matches only when dragged from its first
		// letter to its last.
		String selected = sb.toString();
		for(int i = 0; i < words.length; i++)
		{
			// Found words are skipped and the loop returns at the first match, so a word listed
			// twice needs two drags.
			if(!foundWords[i] && words[i].equals(selected))
			{
				foundWords[i] = true;
				foundCount++;
				for(int cell : selection)
				{
					foundCells[cell] = true;
				}
				wordAdapter.notifyDataSetChanged();

				Context context = getActivity();
				WordSearchActivity.setFound(foundCount);
				// The activity's listener only hears changed values, so each write is a fresh one.
				PreferenceManager.getDefaultSharedPreferences(context).edit()
						.putLong("key_found", System.nanoTime()).commit();
				// Completion is written only once every entry of the word list has been found.
				if(foundCount == words.length)
				{
					PreferenceManager.getDefaultSharedPreferences(context).edit()
							.putLong("key_game_completed", System.nanoTime()).commit();
				}
				return;
			}
		}
	}

	private class CellAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		CellAdapter(LayoutInflater inflater)
		{
			this.inflater = inflater;
		}

		@Override
		public int getCount()
		{
			return letters.length;
		}

		@Override
		public Object getItem(int position)
		{
			return letters[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.game_char_row, parent, false);
			}
			TextView lblChar = (TextView)convertView.findViewById(R.id.lbl_char);
			lblChar.setText(String.valueOf(letters[position]));
			// The drag highlight wins over the found color, so a found cell under the current drag
			// shows gray.
			if(selectedCells[position])
			{
				lblChar.setBackgroundColor(Color.LTGRAY);
				lblChar.setTextColor(Color.BLACK);
			}
			else if(foundCells[position])
			{
				lblChar.setBackgroundColor(Constants.selectedColor);
				lblChar.setTextColor(Color.WHITE);
			}
			else
			{
				// Every branch sets both colors, because convertView may be a recycled cell that
				// still carries another cell's style.
				lblChar.setBackgroundColor(Color.TRANSPARENT);
				lblChar.setTextColor(Color.BLACK);
			}
			return convertView;
		}
	}

	private class WordAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		WordAdapter(LayoutInflater inflater)
		{
			this.inflater = inflater;
		}

		@Override
		public int getCount()
		{
			return words.length;
		}

		@Override
		public Object getItem(int position)
		{
			return words[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.found_word_row, parent, false);
			}
			TextView lblWord = (TextView)convertView.findViewById(R.id.lbl_word);
			lblWord.setText(words[position]);
			if(foundWords[position])
			{
				lblWord.setTextColor(Constants.selectedColor);
				// The strike-through flag is added or removed explicitly, keeping the other paint
				// flags, because a recycled row may carry the opposite state.
				lblWord.setPaintFlags(lblWord.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			else
			{
				lblWord.setTextColor(Color.BLACK);
				lblWord.setPaintFlags(lblWord.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			}
			return convertView;
		}
	}
}
