package jsn.photoinstamag;

import android.graphics.PointF;

public class Vector2D extends PointF
{
//----------------------------------------------Normalize--------------------------
    public void normalize()
    {
            // A zero vector is left as it is, since dividing by its length 0 would give NaN.
            float length = (float) Math.sqrt(x*x+y*y);
            if (length == 0) return;
            x/=length;
            y/=length;
    }
//---------------------------Angle Between Two Vectors, In Degrees------------------------
    public static float angleBetween(Vector2D u, Vector2D v)
    {
            u.normalize();
            v.normalize();
            double axisA = Math.atan2(v.y, v.x);
            double axisB = Math.atan2(u.y, u.x);

            float angle = (float)( (180/Math.PI) * (axisA-axisB) );
            return angle;
    }
}
