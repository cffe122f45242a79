package com.torrazo.etc.genericentity.xml.interfaces;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * This class is used to tie together ports, connection points and their associations.
 * 
 */
class ConnectionPointHolder
{
	/**
	 * This is the map from the last call that changed anything. Its point objects are the ones
	 * handed out, so later calls can give back the same objects.
	 */
	private LinkedHashMap<String, IMutableConnectionPoint> oldPointMap;
	private Map<String, Set<String>> associations;
	private List<IConnectionPoint> readonlyReturnedList;	

	/**
	 * Updates the connection points to the one provided in the argument, except
	 * for ones that have not changed at all since last time this function was called.
	 * The connection points are grouped together using associations. If one of the
	 * connection points and its associates have not changed, the same objects will
	 * be used. If a connection point has changed, the new connection point
	 * will be returned.
	 * 
	 * @param pointMap the bundled connection point list
	 * @param asso the association map
	 * @return The returned list will contain the non-changed old connection points
	 *         (these will be the same objects as the ones provided)
	 */
	public List<IConnectionPoint> getStableConnectionPoints(LinkedHashMap<String, IMutableConnectionPoint> pointMap,
			Map<String, Set<String>> asso)
	{
		boolean unchanged = true;

		// On the first call the given maps are stored as they are, not copied.
		if (oldPointMap == null)
		{
			// Don't need to do anything except to add the associations from the
			// connection points, and to store the data.

			oldPointMap = pointMap;
			associations = asso;

			List<IConnectionPoint> ret = new LinkedList<IConnectionPoint>();

			for (IMutableConnectionPoint pt: pointMap.values())
			{
				String myname = pt.getName();

				// Add associations if this is a source type of connection point

				if (asso.containsKey(myname))
				{
					for (String associatename: asso.get(myname))
					{
						IMutableConnectionPoint otherpt = pointMap.get(associatename);
						// Associate names missing from pointMap are skipped.
						if (otherpt != null)
						{
							pt.addAssociatedConnectionPoint(otherpt);
						}
					}
				}

				ret.add(pt);
			}

			readonlyReturnedList = Collections.unmodifiableList(ret);
		}
		else
		{
			// Compare each connection point in the oldPointMap with the pointMap.
			// Point out the modules that have changed

			Set<String> changedlist = new HashSet<String>();

			for (IMutableConnectionPoint pt: pointMap.values())
			{
				String name = pt.getName();

				IMutableConnectionPoint oldpt = oldPointMap.get(name);

				// A name with no old point counts as changed. Points of type "clock" are compared
				// without their parameters.
				if (pointsEqual(oldpt, pt, "clock") == false)
				{
					changedlist.add(name);
				}
				else if (associations.containsKey(name) || asso.containsKey(name))
				{
					// See if the associations match.

					Set<String> oldAssociations = associations.get(name);
					Set<String> newAssociations = asso.get(name);
					boolean equal = Objects.equals(oldAssociations, newAssociations);
					if (!equal)
					{
						changedlist.add(name);
					}
				}
			}

			// for each item that is on the list xxx, then add into the list all
			// interfaces that
			// have xxx in its association set (or recursively). Also check for
			// changes in the
			// associations. Probably unimportant.

			for (Map.Entry<String, Set<String>> entry: asso.entrySet())
			{
				String name = entry.getKey();

				if (hasChanged(associations, changedlist, name))
				{
					changedlist.add(name);
				}
			}

			// The size check catches removed points. Added points already show up as changed
			// because they have no old match.
			unchanged = changedlist.isEmpty() == true && pointMap.size() == oldPointMap.size();

			// When nothing changed, the same list object is returned again and the stored maps are
			// kept.
			if (unchanged == false)
			{
				// Now go through each connection point to see if it has any
				// relationships
				// with a connection point that has changed. Add/update those
				// associations
				// if necessary

				List<IConnectionPoint> ret = new LinkedList<IConnectionPoint>();
				LinkedHashMap<String, IMutableConnectionPoint> newMap = new LinkedHashMap<String, IMutableConnectionPoint>();

				for (IMutableConnectionPoint pt: pointMap.values())
				{
					String name = pt.getName();
					IMutableConnectionPoint newpoint = null;

					if (changedlist.contains(name))
					{
						// The connection point has changed. Set the association
						// value to the new one, or if the
						// association is not in the changed list the same as the
						// old one.
						newpoint = pointMap.get(name);
						if (asso.containsKey(name))
						{
							Set<String> list = asso.get(name);
							for (String aspoint: list)
							{
								IConnectionPoint x = null;
								// Changed associates come from the new map and unchanged ones from
								// the old map, so links point at the objects that are actually
								// returned.
								if (changedlist.contains(aspoint))
								{
									x = pointMap.get(aspoint);
								}
								else
								{
									// The connection point hasn't changed; the
									// library must contain the same object
									x = oldPointMap.get(aspoint);
								}
								if (x != null)
								{
									newpoint.addAssociatedConnectionPoint(x);
								}
							}
						}
					}
					else
					{
						// An unchanged point keeps its old object, so callers keep the same
						// identity.
						newpoint = oldPointMap.get(name);
					}

					ret.add(newpoint);
					newMap.put(name, newpoint);
				}

				readonlyReturnedList = Collections.unmodifiableList(ret);
				oldPointMap = newMap;
				associations = asso;
			}
		}
		return readonlyReturnedList;
	}

	private boolean hasChanged(Map<String, Set<String>> asso, Set<String> changed, String name)
	{
		return hasChanged(asso, changed, name, new HashSet<String>());
	}

	private boolean hasChanged(Map<String, Set<String>> asso, Set<String> changed, String name, Set<String> visited)
	{
		// hasChanged adds each name on the path to a changed point, so later lookups stop early.
		if (changed.contains(name))
		{
			return true;
		}

		if (!visited.add(name))
		{
			return false;
		}

		if (asso.containsKey(name))
		{
			for (String str: asso.get(name))
			{
				if (hasChanged(asso, changed, str, visited) == true)
				{
					changed.add(name);
					return true;
				}
			}
		}
		return false;
	}

	private static boolean pointsEqual(IConnectionPoint pt1, IConnectionPoint pt2, String clockstring)
	{
		if (pt1 == null || pt2 == null)
		{
			return false;
		}

		if (pt1.getName().equals(pt2.getName()) == false)
		{
			return false;
		}

		// Element classes are compared by identity.
		if (pt1.getElementClass() != pt2.getElementClass())
		{
			return false;
		}

		if (portsEqual(pt1, pt1.getPorts(), pt2, pt2.getPorts()) == false)
		{
			return false;
		}

		if (clockstring != null && pt2.getType().equals(clockstring))
		{
			// its a clock.  We don't want to compare the parameters
		}
		else
		{
			Collection<IParameterDescriptor> params = pt1.getParameterDescriptors();

			if (params == null)
			{
				return true;
			}

			// Only parameters listed by pt1 are checked. A value missing on either side counts as
			// unequal.
			for (IParameterDescriptor x: params)
			{
				String name = x.getName();
				String value1 = pt1.getValueString(name);
				String value2 = pt2.getValueString(name);

				if (value1 == null || value2 == null)
				{
					return false;
				}

				if (value1.equals(value2) == false)
				{
					return false;
				}
			}
		}

		return true;
	}

	private static boolean portsEqual(IConnectionPoint pt1, Collection<IPort> l1, IConnectionPoint pt2,
			Collection<IPort> l2)
	{
		if (l1.size() != l2.size())
		{
			return false;
		}

		// Ports are matched by role. If l1 repeats a role, the last port with it wins.
		Map<String, IPort> map = new HashMap<String, IPort>();

		for (IPort p: l1)
		{
			map.put(p.getRole(), p);
		}

		for (IPort p: l2)
		{
			IPort otherp = map.get(p.getRole());

			if (otherp == null || equals(otherp, p) == false)
			{
				return false;
			}

			// Each port must refer back to its own point, so ports that moved to another point
			// count as different.
			IConnectionPoint otherpoint1 = otherp.getConnectionPoint();
			if (otherpoint1 != pt1)
			{
				return false;
			}

			IConnectionPoint pt3 = p.getConnectionPoint();
			if (pt3 != pt2)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * This compares name, role, direction, width and lower bound. Direction is compared with ==.
	 */
	public static boolean equals(IPort pt1, IPort pt2)
	{
		if (pt1.getName().equals(pt2.getName()) == false)
		{
			return false;
		}

		if (pt1.getRole().equals(pt2.getRole()) == false)
		{
			return false;
		}

		if (pt1.getDirection() != pt2.getDirection())
		{
			return false;
		}

		if (pt1.getWidth() != pt2.getWidth())
		{
			return false;
		}

		if (pt1.getLowerBound() != pt2.getLowerBound())
		{
			return false;
		}

		// Don't compare terminates

		return true;
	}
}
