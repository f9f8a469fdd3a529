SELECT AVG(cost) AS monthly_build_cost
FROM build_cost
WHERE plan_key = 'PLAN_NAME_KEY'
  AND billing_month IN ('PREVIOUS_MONTH', 'CURRENT_MONTH')
GROUP BY plan_key
