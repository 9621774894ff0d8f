// Stand-in for the floating-text-button library (not served): a clickable view showing its text.
package ru.dimorinny.floatingtextbutton

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class FloatingTextButton(context: Context, attrs: AttributeSet?) : TextView(context, attrs)
